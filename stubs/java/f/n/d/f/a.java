package f.n.d.f;

/** Stand-in for the confirm-dialog library's cancel listener. */
public interface a {

    void onCancel();
}
