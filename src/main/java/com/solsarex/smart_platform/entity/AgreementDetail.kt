package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * Only its Preferential type is used, as the argument of AddPreferentialActivity.edit (which has no
 * caller); that screen reads the "data" extra back as a ContractDiscount.
 */
class AgreementDetail : Serializable {
    class Preferential : Serializable
}
