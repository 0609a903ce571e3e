package app.analytics;

import java.util.Map;

import n.b;

/**
 * Results are sent as GET query parameters on a pixel request; the response body is ignored.
 */
public interface PixelService {
    @n.q.f_2("/pixel.gif")
    b<Void> sendPixel(@n.q.u Map<String, Object> params);
}
