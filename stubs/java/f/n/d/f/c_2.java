package f.n.d.f;

/** Stand-in for the confirm-dialog library's confirm listener. */
public interface c_2 {

    void a();
}
