package com.obriro.django.template.inspection

/** What a tag does to block nesting: opens or closes a block of a kind, or branches one of the given kinds. */
internal sealed class BlockEvent {
    data class Open(val kind: BlockKind) : BlockEvent()
    data class Close(val kind: BlockKind) : BlockEvent()
    /**
     * Branch carries a set because one tag, such as else, can continue more than one kind of
     * block.
     */
    data class Branch(val kinds: Set<BlockKind>) : BlockEvent()
}

/** The kinds of Django template tags that enclose a block ended by a matching `end…` tag. */
internal enum class BlockKind {
    IF,
    FOR,
    AUTOESCAPE,
    BLOCK,
    FILTER,
    WITH,
    LOCALIZE,
    SPACELESS,
    BLOCKTRANSLATE,
    IFCHANGED,
    LANGUAGE,
    PARTIALDEF,
}
