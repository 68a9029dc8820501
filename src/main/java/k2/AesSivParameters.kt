/*
 * Defines AES-SIV's own variant enum and the map from a proto output prefix type to it, used for
 * KeyHandle's id rule.
 */
package k2

import f2.KeyParameters
import f2.KeyVariant
import r2.OutputPrefixTypeEnum

enum class AesSivVariant : KeyVariant {
    TINK, CRUNCHY, NO_PREFIX;

    override val hasIdRequirement: Boolean get() = this != NO_PREFIX
}

/** [keySizeBytes] is both AES keys together (32, 48 or 64). */
data class AesSivParameters(override val keySizeBytes: Int, override val variant: AesSivVariant) : KeyParameters

object AesSivVariantMap {
    /**
     * LEGACY and CRUNCHY both map to CRUNCHY; a prefix type not listed, such as UNKNOWN_PREFIX,
     * gives null from get.
     */
    val byOutputPrefix: Map<OutputPrefixTypeEnum, AesSivVariant> = mapOf(
        OutputPrefixTypeEnum.TINK to AesSivVariant.TINK,
        OutputPrefixTypeEnum.LEGACY to AesSivVariant.CRUNCHY,
        OutputPrefixTypeEnum.CRUNCHY to AesSivVariant.CRUNCHY,
        OutputPrefixTypeEnum.RAW to AesSivVariant.NO_PREFIX
    )
}
