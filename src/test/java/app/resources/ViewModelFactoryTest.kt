/*
 * Checks the factory that viewModelFactory builds: initializers are registered per class, a later
 * initializer for the same class replaces an earlier one, and create refuses a class that has no
 * initializer.
 */
package app.resources

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import org.junit.Assert.assertEquals
import org.junit.Test

class ViewModelFactoryTest {

    /**
     * Carries a name so the test can tell which initializer built the instance.
     */
    class NamedViewModel(val name: String) : ViewModel()

    class OtherViewModel : ViewModel()

    @Test
    fun theLastInitializerOfAClassBuildsIt() {
        val factory = viewModelFactory {
            viewModelInitializer { NamedViewModel("first") }
            viewModelInitializer { NamedViewModel("last") }
        }

        assertEquals("last", factory.create(NamedViewModel::class.java, CreationExtras.Empty).name)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aClassWithoutAnInitializerIsRefused() {
        viewModelFactory { viewModelInitializer { NamedViewModel("only") } }
            .create(OtherViewModel::class.java, CreationExtras.Empty)
    }
}
