/* Stand-in for the Facebook SDK's callback interface (a sign-in service, not rebuilt here). */
package f0;

public interface p_2<T> {

    void a(T result);

    void onCancel();

    void b(s_2 error);
}
