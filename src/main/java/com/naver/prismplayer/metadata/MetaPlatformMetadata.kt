package com.naver.prismplayer.metadata

data class MetaPlatformMetadata(
    val component: MetaComponent,
) : MetadataEntry {
    /**
     * The type string is unique per component id, so each component forms its own metadata type.
     */
    override val type: String = "com.naver.prismplayer.metadata.${component.componentId}"
    /**
     * The payload is carried in component, not in data.
     */
    override val data: Any? = null

    val componentId get() = component.componentId
    val events get() = component.events
    val hasNoEvents get() = events.isEmpty()
}
