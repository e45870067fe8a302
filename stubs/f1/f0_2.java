/* Stand-in for the Facebook SDK's login result (a sign-in service, not rebuilt here). */
package f1;

public class f0_2 {
    private final String accessToken;

    public f0_2(String accessToken) {
        this.accessToken = accessToken;
    }

    public String a() {
        return accessToken;
    }
}
