// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description: the chart's description text settings (this stand-in does not draw it).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
