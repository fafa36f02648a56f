/*
 * Holds the texts for a rating prompt and a repeat count; the companion invoke builds one from
 * nullable inputs and fills in defaults.
 */
package com.dorvotia.common.model

data class PromtDetails constructor(
    val description: String,
    val title: String,
    val rateTitle: String,
    val cancelTitle: String,
    val showAfterAgain: Int
) {
    companion object {
        /**
         * Lets callers write PromtDetails(...) with nullable arguments: a null description becomes
         * empty, null titles get built-in texts, and a null showAfterAgain becomes 3.
         */
        operator fun invoke(
            description: String?,
            title: String?,
            rateTitle: String?,
            cancelTitle: String?,
            showAfterAgain: Int?
        ): PromtDetails {
            return PromtDetails(
                description = description ?: "",
                title = title
                    ?: "\uD83D\uDC9E Want more matches? Rate us 5 Stars and more people join- so we all get more matches!",
                rateTitle = rateTitle ?: "RATE 5 STARS! \uD83D\uDE0D",
                cancelTitle = cancelTitle ?: "NO \uD83D\uDE1E",
                showAfterAgain = showAfterAgain ?: 3
            )
        }
    }


}
