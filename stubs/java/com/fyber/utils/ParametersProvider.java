// Stand-in for Fyber's ParametersProvider: supplies the parameters handed to mediated networks.
package com.fyber.utils;

import java.util.Map;

public interface ParametersProvider {

    Map<String, Object> getParameters();
}
