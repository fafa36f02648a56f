// Stand-in for Firebase ML Vision's detected face (not served): one face found in the picture.
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFace {
    FirebaseVisionFace() {
    }
}
