/*
 * Constructs a Bootstrap instance, then discards it, whenever the companion object initializes.
 */
package app.annotation

class Bootstrap {

    companion object{
        init{
            Bootstrap()
        }
    }
}
