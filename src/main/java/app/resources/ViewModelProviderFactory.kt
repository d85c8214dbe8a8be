/*
 * Creates a view model by scanning its entries for an exact class match and calling the matching
 * lambda with the given extras.
 */
package app.resources

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelProviderFactory(private vararg val initializers: InitializerEntry<*>) : ViewModelProvider.Factory {

    /**
     * Every entry whose class equals modelClass has its lambda run, in order, and earlier results
     * are dropped; subclasses never match.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The last initializer registered for the class wins.
        val viewModel = initializers.fold<InitializerEntry<*>, ViewModel?>(null) { acc, initializerEntry ->
            if (initializerEntry.clazz == modelClass) {
                (initializerEntry.initializer(extras) as? ViewModel)
            } else {
                acc
            }
        }
        // Throws IllegalArgumentException when no entry matches.
        requireNotNull(viewModel) {
            "No initializer set for given class ${modelClass.name}"
        }

        return viewModel as T
    }
}
