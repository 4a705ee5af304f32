// Stand-in for the ad engine's app-map constants: the extra that tells the next screen it was
// opened from the splash.
package engine

object AppMapperConstant {
    class AppMapId(val appMapIdString: String, val appMapIdValue: String)

    @JvmStatic
    fun getAppMapId() = AppMapId("app_map_id", "splash")
}
