/*
 * viewModelFactory runs the builder block on a fresh InitializerBuilder and then builds it;
 * viewModelInitializer registers a lambda under its reified type argument's class.
 */
package app.resources

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <reified VM : ViewModel> InitializerBuilder.viewModelInitializer(
    noinline initializer: (CreationExtras) -> VM,
) {
    addInitializer(VM::class, initializer)
}

fun viewModelFactory(builder: InitializerBuilder.() -> Unit): ViewModelProvider.Factory {
    val initializerBuilder = InitializerBuilder()
    initializerBuilder.builder()
    return initializerBuilder.build()
}
