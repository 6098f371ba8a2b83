package render;

/** Holds the answer of an operation's render. */
public interface RenderResult {
    RenderAnswer getAnswer();

    void recycle();
}
