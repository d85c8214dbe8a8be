package com.naver.prismplayer.ui

/** The player UI's settings; [UiDefaults] holds the default, with nothing set. */
class PlayerSettings

/** The player UI's options; [UiDefaults] holds the default, with nothing set. */
class PlayerOptions
