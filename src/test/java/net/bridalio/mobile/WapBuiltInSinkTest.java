package net.bridalio.mobile;

/**
 * The WAP proxy route where the portal answers its sink lookups empty: sign-in, watching and
 * broadcasting go through the built-in sink addresses of ConnectingState, ViewerState and MainController.
 */
public class WapBuiltInSinkTest extends WapRouteTest {
  {
    proxyLookups = false;
  }
}
