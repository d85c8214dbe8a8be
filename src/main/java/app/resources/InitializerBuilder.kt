/*
 * Collects view model initializers in registration order and turns them into a factory; build
 * copies the current list, so later additions do not reach factories already built.
 */
package app.resources

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.ViewModelFactoryDsl
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

@ViewModelFactoryDsl
class InitializerBuilder {
    private val initializers = arrayListOf<InitializerEntry<*>>()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        val entry = InitializerEntry(
            clazz = clazz.java,
            initializer = initializer,
        )

        // Duplicates for one class are kept here; the factory later decides among them.
        initializers.add(entry)
    }

    fun build(): ViewModelProvider.Factory {
        return ViewModelProviderFactory(*initializers.toTypedArray())
    }
}
