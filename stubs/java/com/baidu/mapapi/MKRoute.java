// Stand-in for the map SDK class of this name, written from the app's calls: a route, its length in
// metres and its steps.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {
	int distance;
	final List<MKStep> steps = new ArrayList<MKStep>();

	public int getDistance() {
		return distance;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}
}
