/*
 * Fans each posted object out, one call at a time even across threads, to every current subscriber
 * of one process-wide subject; late subscribers miss earlier events, and the typed observe keeps
 * only one class.
 */
package eventbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The viewer's in-process event bus: whatever is posted reaches every current observer. */
object EventBus {

    private val subject = PublishSubject.create<Any>().toSerialized()

    @JvmStatic
    fun post(event: Any) {
        subject.onNext(event)
    }

    @JvmStatic
    fun observe(): Observable<Any> = subject

    inline fun <reified T : Any> observe(type: Class<T> = T::class.java): Observable<T> = observe().ofType(type)
}
