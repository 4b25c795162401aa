// Stand-in for the app server: its Offer calls.
package appserver;

class OfferRoutes {
    static void register(AppServer server) {
    }
}
