package app.live.session

/** The live session socket's real-time status message. */
class RealTimeStatus
