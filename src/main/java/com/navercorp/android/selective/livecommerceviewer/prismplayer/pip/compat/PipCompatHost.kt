package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.compat

/** What hosts a PiP manager's in-app PiP session; the manager only keeps the reference. */
interface PipCompatHost
