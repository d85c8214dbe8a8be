package app.live.session

/** A rebate notice pushed by the live session socket; the heads-up layer shows it as it comes. */
class Notice
