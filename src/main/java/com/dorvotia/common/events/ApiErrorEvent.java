/*
 * Carries one API failure as a value: the error category and causing throwable are fixed at
 * construction and read through getters. The public tag field can be set freely, and toString
 * prints the throwable under the mErrorMessage label.
 */
package com.dorvotia.common.events;

import com.dorvotia.common.api.ErrorType;

public class ApiErrorEvent {


   private ErrorType mErrorType;
   private Throwable mThrowable;
   public String mTag;

   public ApiErrorEvent(ErrorType errorType, Throwable throwable) {
      this.mErrorType = errorType;
      this.mThrowable = throwable;
   }

   public Throwable getThrowable() {
      return mThrowable;
   }

   public ErrorType getErrorType() {
      return mErrorType;
   }

   @Override
   public String toString() {
      return "ApiErrorEvent{" +
              "mErrorType=" + mErrorType +
              ", mErrorMessage='" + mThrowable + '\'' +
              '}';
   }
}
