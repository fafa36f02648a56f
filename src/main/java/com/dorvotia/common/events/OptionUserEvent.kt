/*
 * Bus event carrying an OptionUserType and an optional error message.
 */
package com.dorvotia.common.events

import com.dorvotia.common.model.enums.OptionUserType

class OptionUserEvent(val type: OptionUserType, val errorMessage: String? = null)
