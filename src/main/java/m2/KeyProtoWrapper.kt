package m2

import com.google.crypto.tink.shaded.protobuf.ByteString
import r2.OutputPrefixTypeEnum

/** A serialized key: the type URL, the key proto's bytes, its prefix type and its id requirement. */
class KeyProtoWrapper(
    val typeUrl: String,
    val value: ByteString,
    val outputPrefixType: OutputPrefixTypeEnum,
    val idRequirement: Int?
)
