/*
 * Turns motion-sensor readings into integer cursor deltas for a two-argument callback. The
 * constructor picks one primary sensor (gyroscope, else game rotation vector, else rotation
 * vector, else accelerometer) and, only when a gyroscope exists, a gravity or accelerometer sensor
 * that tracks hand tilt. start registers both on a private HandlerThread, and onSensorChanged
 * converts each reading into raw x/y motion that passes through one shared CursorMotion. stop
 * unregisters the listener and quits the thread. Smoothing state and stored angles are cleared
 * whenever setEnabled runs.
 */
package sensor.airmouse;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class AirMouseManager implements SensorEventListener {

   public final SensorManager sensorManager;
   public final Sensor gyroscope;
   public final Sensor motionSensor;
   public final Sensor fallbackSensor;

   public final Function2 listener;
   /**
    * One filter shared by every sensor path; setEnabled clears its velocity and remainder fields
    * directly.
    */
   public final CursorMotion motion = new CursorMotion();

   public HandlerThread sensorThread;
   public Handler sensorHandler;
   /**
    * Makes repeated start or stop calls no-ops. It becomes true only after the primary listener
    * registers.
    */
   public boolean tracking;

   public boolean enabled = true;

   /**
    * Pitch of the remote held in hand — measured by the gravity vector against
    * the -Y (top) axis. Seeded at ~45°.
    */
   public volatile float tiltAngle = 0.785f;

   // Last orientation angles, used to derive relative motion between readings
   public Float lastYaw = null;
   public Float lastPitch = null;

   /**
    * If the sensor service is missing, every sensor stays null and start returns without
    * registering anything.
    */
   public AirMouseManager(Context context, Function2 listener) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.listener = listener;

      Object svc = context.getSystemService("sensor");
      SensorManager sm = svc instanceof SensorManager ? (SensorManager) svc : null;
      this.sensorManager = sm;

      this.gyroscope = sm != null ? sm.getDefaultSensor(4) : null;
      Sensor gameRotation = sm != null ? sm.getDefaultSensor(15) : null;
      Sensor rotationVector = sm != null ? sm.getDefaultSensor(11) : null;
      Sensor linearAccel = sm != null ? sm.getDefaultSensor(1) : null;
      Sensor gravity = sm != null ? sm.getDefaultSensor(9) : null;

      if (this.gyroscope != null) {
         this.motionSensor = this.gyroscope;
      } else if (gameRotation != null) {
         this.motionSensor = gameRotation;
      } else if (rotationVector != null) {
         this.motionSensor = rotationVector;
      } else {
         this.motionSensor = linearAccel;
      }

      // With no gyroscope, no fallback is kept. An accelerometer chosen as primary then drives the
      // cursor directly through the angle branch of onSensorChanged.
      Sensor fallback = null;
      if (this.gyroscope != null) {
         fallback = gravity != null ? gravity : linearAccel;
      }
      this.fallbackSensor = fallback;
   }

   /**
    * Clears velocity, sub-pixel remainder and stored angles, so the next angle reading only sets a
    * new baseline and cannot jump from stale values. tiltAngle is left unchanged.
    */
   public final void setEnabled(boolean enable) {
      enabled = enable;
      motion.smoothVelocityX = 0f;
      motion.smoothVelocityY = 0f;
      motion.remainderX = 0f;
      motion.remainderY = 0f;
      lastYaw = null;
      lastPitch = null;
   }

   public final synchronized void start() {
      if (tracking) return;
      if (motionSensor == null || sensorManager == null) return;

      if (sensorThread == null) {
         // Built only when absent. stop quits the thread and nulls both fields, so the next start
         // builds a fresh thread.
         HandlerThread thread = new HandlerThread("AirMouseThread", -1);
         thread.start();
         sensorThread = thread;
         sensorHandler = new Handler(thread.getLooper());
      }

      Handler curHandler = sensorHandler;
      // 10000 microseconds asks for about 100 readings per second from the primary sensor. The
      // fallback uses SENSOR_DELAY_NORMAL (3), and its return value is ignored.
      boolean success = sensorManager.registerListener(this, motionSensor, 10000, curHandler);
      if (fallbackSensor != null) {
         sensorManager.registerListener(this, fallbackSensor, 3, curHandler);
      }

      if (success) {
         tracking = true;
         setEnabled(true);
         motion.smoothVelocityX = 0f;
         motion.smoothVelocityY = 0f;
         motion.remainderX = 0f;
         motion.remainderY = 0f;
         lastYaw = null;
         lastPitch = null;
         android.util.Log.i("AirMouseManager", "AirMouse started tracking via " + motionSensor.getName() + " on background HandlerThread");
      } else {
         android.util.Log.w("AirMouseManager", "Failed to register listener for " + motionSensor.getName());
      }
   }

   public final synchronized void stop() {
      if (!tracking) return;
      SensorManager sm = sensorManager;
      if (sm != null) {
         sm.unregisterListener(this);
      }
      if (sensorThread != null) {
         sensorThread.quitSafely();
      }
      sensorThread = null;
      sensorHandler = null;

      tracking = false;
      // Also sets enabled to false, so any reading still queued on the thread is dropped at the
      // top of onSensorChanged.
      setEnabled(false);
      motion.smoothVelocityX = 0f;
      motion.smoothVelocityY = 0f;
      motion.remainderX = 0f;
      motion.remainderY = 0f;
      lastYaw = null;
      lastPitch = null;
      android.util.Log.i("AirMouseManager", "AirMouse tracking stopped");
   }

   @Override
   public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

   @Override
   public final void onSensorChanged(SensorEvent event) {
      // Runs on the sensor HandlerThread. A disabled manager produces no callbacks at all.
      if (event == null || !enabled) return;

      int sensorType = event.sensor.getType();
      switch (sensorType) {
         // Rotation-vector path: converts the vector to azimuth and pitch and works on
         // frame-to-frame differences, so the first reading after a reset only stores the
         // baseline.
         case 11:
         case 15: {
            float[] rm = new float[9];
            SensorManager.getRotationMatrixFromVector(rm, event.values);
            float[] ori = new float[3];
            SensorManager.getOrientation(rm, ori);
            float currentYaw = ori[0];
            float currentPitch = ori[1];

            Float lastY = lastYaw;
            Float lastP = lastPitch;
            lastYaw = currentYaw;
            lastPitch = currentPitch;

            if (lastY != null && lastP != null) {
               float dYaw = currentYaw - lastY;
               float dPitch = currentPitch - lastP;

               // Wraps deltas into [-π, π] so crossing the ±π seam counts as a small move. For
               // example, going from 3.10 to -3.10 rad gives -6.20, which is corrected to about
               // 0.08.
               if (dYaw > (float) Math.PI) dYaw -= 2 * (float) Math.PI;
               if (dYaw < -(float) Math.PI) dYaw += 2 * (float) Math.PI;
               if (dPitch > (float) Math.PI) dPitch -= 2 * (float) Math.PI;
               if (dPitch < -(float) Math.PI) dPitch += 2 * (float) Math.PI;

               // Angle deltas in radians are negated and scaled by 55; for example, a yaw change
               // of 0.01 rad gives rawX -0.55 before CursorMotion.
               float sensitivity = 55.0f;
               float rawX = -dYaw * sensitivity;
               float rawY = -dPitch * sensitivity;

               Pair<Integer, Integer> d = motion.toCursorDelta(rawX, rawY);
               int dx = d.getFirst();
               int dy = d.getSecond();
               if (dx != 0 || dy != 0) {
                  listener.invoke(dx, dy);
               }
            }
            break;
         }

         // Gyroscope path uses angular rates directly with no baseline, so every reading can
         // produce a delta.
         case 4: {
            float gx = event.values[0];
            float gy = event.values[1];
            float gz = event.values[2];

            // Project the rotation rates onto the screen axes using the current hand tilt
            float cosTilt = (float) Math.cos(tiltAngle);
            // Horizontal motion blends the y and z rates by hand tilt. At the seeded 0.785 rad,
            // sin and cos are both about 0.707, so rawX ≈ -0.707·(gy+gz); at 1.45 rad almost all
            // of it comes from gy.
            float rawX = -(gy * (float) Math.sin(tiltAngle) + gz * cosTilt);
            float rawY = -gx;

            Pair<Integer, Integer> d = motion.toCursorDelta(rawX, rawY);
            int dx = d.getFirst();
            int dy = d.getSecond();
            if (dx != 0 || dy != 0) {
               listener.invoke(dx, dy);
            }
            break;
         }

         case 1:
         case 9: {
            if (gyroscope != null) {
               // When a gyroscope exists, these readings only update tiltAngle. -y is floored at
               // 0.1 so the atan2 denominator stays positive; for example, y=-7 and z=7 give
               // atan2(7, 7) ≈ 0.785, which is then clamped to [0.1, 1.45].
               float rawPitchInput = -event.values[1];
               if (rawPitchInput < 0.1f) rawPitchInput = 0.1f;
               double measuredTilt = Math.atan2((double) event.values[2], (double) rawPitchInput);
               tiltAngle = RangesKt.coerceIn((float) measuredTilt, 0.1f, 1.45f);
            } else {
               float ax = event.values[0];
               float ay = event.values[1];
               float az = event.values[2];

               // Without a gyroscope, angles come from the direction of acceleration: yaw from x
               // against y, and pitch from -z against the length of x and y. Deltas are scaled by
               // 30, and x is not negated as it is in the rotation path.
               float currentYaw = (float) Math.atan2(ax, ay);
               float currentPitch = (float) Math.atan2(-az, Math.hypot(ax, ay));

               Float lastY = lastYaw;
               Float lastP = lastPitch;
               lastYaw = currentYaw;
               lastPitch = currentPitch;

               if (lastY != null && lastP != null) {
                  float dYaw = currentYaw - lastY;
                  float dPitch = currentPitch - lastP;

                  float sensitivity = 30.0f;
                  float rawX = dYaw * sensitivity;
                  float rawY = -dPitch * sensitivity;

                  Pair<Integer, Integer> d = motion.toCursorDelta(rawX, rawY);
                  int dx = d.getFirst();
                  int dy = d.getSecond();
                  if (dx != 0 || dy != 0) {
                     listener.invoke(dx, dy);
                  }
               }
            }
            break;
         }

         default:
            break;
      }
   }
}
