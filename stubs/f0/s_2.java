/* Stand-in for the Facebook SDK's exception (a sign-in service, not rebuilt here). */
package f0;

public class s_2 extends RuntimeException {

    public s_2(String message) {
        super(message);
    }
}
