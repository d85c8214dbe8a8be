/*
 * Wraps a parsed MetaComponent as a MetadataEntry whose type is a package prefix plus the
 * component id, with no data payload and default getBytes behaviour.
 */
package com.naver.prismplayer.metadata

data class MetaPlatformMetadata(
    val component: MetaComponent,
) : MetadataEntry {
    override fun getType(): String = "com.naver.prismplayer.metadata.${component.componentId}"
    override fun getData(): Any? = null

    override fun getBytes(): ByteArray? = MetadataEntry.DefaultImpls.getBytes(this)

    val componentId get() = component.componentId
    val events get() = component.events
    val hasNoEvents get() = events.isEmpty()
}
