// Stand-in for the app server: its Quiz calls.
package appserver;

class QuizRoutes {
    static void register(AppServer server) {
    }
}
