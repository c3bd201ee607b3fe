/*
 * Declares an empty class with no properties or methods.
 */
package com.solsarex.smart_platform.entity

class AgreementFeeType {
}
