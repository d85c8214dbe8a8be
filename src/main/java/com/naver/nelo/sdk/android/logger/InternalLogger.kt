/*
 * Logger for the SDK's own messages that forwards only allowed levels to its handler.
 */
package com.naver.nelo.sdk.android.logger

import com.naver.nelo.sdk.android.LogLevel
import com.naver.nelo.sdk.android.logger.loghandler.LogHandler

class InternalLogger(handler:LogHandler):NeloLogger(handler){
    var enabled = false
    // only ERROR and above pass through unless enabled
    override fun handleLog(level:LogLevel, message:String, throwable:Throwable?, localAttributes:Map<String?, Any?>, timestamp:Long?) {
        if(enabled||level.priority>=LogLevel.ERROR.priority){
          // Local attributes are dropped; the handler always receives an empty map.
          handler.handleLog(level, message, throwable, emptyMap<String, Any>(), timestamp)
        }
    }

}
