// Backend stand-in: Orders endpoints.
package backend;

class Orders {
    static void routes(final Backend b) {
    }
}
