package render;

/** A request for the source of an operation, answered by the previous operation of its chain. */
public interface SourceRequest {
    RenderRequest getRequest();
}
