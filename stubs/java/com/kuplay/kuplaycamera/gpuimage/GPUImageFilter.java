// Stand-in for the kuplay camera SDK (not served): the pass-through image filter.
package com.kuplay.kuplaycamera.gpuimage;

public class GPUImageFilter {
}
