// Stand-in for the answers analytics kit handed to Fabric.with; it reports nothing.
package com.crashlytics.android.answers;

public class Answers {
}
