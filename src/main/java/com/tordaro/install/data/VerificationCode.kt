/*
 * Pairs a phone number with the verification code that goes with it.
 */
package com.tordaro.install.data

data class VerificationCode(
        val phone: String,
        val verificationcode: String,
)
