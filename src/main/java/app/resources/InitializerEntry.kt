/*
 * Pairs a view model class with the lambda that builds it.
 */
package app.resources

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModel

class InitializerEntry<T : ViewModel>(
    val clazz: Class<T>,
    val initializer: (CreationExtras) -> T,
)
