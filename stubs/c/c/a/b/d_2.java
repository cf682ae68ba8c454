// Stand-in for the consent SDK's request parameters and their builder.
package c.c.a.b;

public class d_2 {
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
