/*
 * Marker annotation for classes or properties; repeatable, and kept only in source.
 */
package app.productlist.annotation

@MustBeDocumented
@Repeatable
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.PROPERTY
)
@Retention(
    AnnotationRetention.SOURCE
)
annotation class ReplayTag
