package app.event

/** Messages that the viewer posts on its event bus. */
object EventMessages {
    /** Data that a web page of the viewer sent through its JavaScript bridge, as JSON. */
    data class CalreDexDataEvent(val json: String)
}
