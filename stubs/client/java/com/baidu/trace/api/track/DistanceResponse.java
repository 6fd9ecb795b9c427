// Stand-in for the Baidu Trace SDK's distance answer (a remote track service that can't be had); the
// app never asks for one.
package com.baidu.trace.api.track;

public class DistanceResponse {
}
