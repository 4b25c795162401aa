// Stand-in for the app server: its Device calls.
package appserver;

class DeviceRoutes {
    static void register(AppServer server) {
    }
}
