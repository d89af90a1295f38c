package app.arcade;

import audio.core.audioCore;

import rendering.core.camera;
import rendering.core.lighting;
import rendering.core.renderer;
import rendering.core.shaderSetup;
import rendering.model.mdlBone;
import rendering.model.mdlGroup;
import rendering.model.mdlMaterial;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.model.mdlSkeleton;
import rendering.platform.myRandom;
import rendering.shapes.shape;
import rendering.shapes.sphere;

public class fireworksShow
{
	private enum soundEffects
	{
		fireworks1,
		fireworks2,
		fireworks3,
		fireworks4,
		fireworks5,
		fireworks6
	};
	
	private static final double kMathRadianToDegrees = (180.0 / Math.PI);
	
	// * the fireworks show is either active or inactive
	// * in active mode, fireworks are launched at intervals that depend on the level
	// * time intervals here are given in seconds
	
	public final static int kMaxLevel = 6;
	
	/**
	 * Indexed by level 0 to kMaxLevel, so there are 7 entries. The largest count must not exceed
	 * kMaxFireworks.
	 */
	private static int[] kNumFireworks = { 2, 3, 4, 5, 6, 7, 8 };
	
	private static int[] kNumSparks = { 16, 29, 42, 56, 69, 82, 96 };
	
	private static final int kMaxFireworks = 8;

	private final static int kMaxLightSources = 32;
	
	private final static int kNumSounds = 6;
	
	private static final soundEffects[] soundEffects_values = soundEffects.values();
	
	private static boolean classIsInitialized = false;
	
	private static boolean classIsPrepared = false;
	
	private static mdlModel fireworksModel;
	
	// audio
	
	private static boolean soundsAreRegistered;
	
	private static int[] soundIndexes = new int[kNumSounds];
	
	private static int switchedOnCount;
	
	// instance variables
	
	private firework[] fireworksArray = new firework[kMaxFireworks];
	
	private double masterVolume;
	
	private boolean audioOn;
	
	private double fireworksTimeRemaining;
	
	private int fireworksLastSound;
	
	public int fireworksLevel;
	
	public double fireworksDim;
	
	public boolean fireworksActive;
	
	private double globalRadius;
	
	/***************************************************************************
	* Class Methods
	***************************************************************************/

	private static void classSwitchOn()
	{
		// Reference count shared by all instances; only the first switch-on registers the sounds.
		if (++switchedOnCount > 1)
		{
			return;
		}

		// already registered ?
		if (soundsAreRegistered)
		{
			return;
		}
		soundsAreRegistered = true;

		String[] fileName = new String[kNumSounds];
		fileName[0] = "fireworks-bang-01.mp3";
		fileName[1] = "fireworks-bang-02.mp3";
		fileName[2] = "fireworks-bang-03.mp3";
		fileName[3] = "fireworks-bang-04.mp3";
		fileName[4] = "fireworks-bang-05.mp3";
		fileName[5] = "fireworks-bang-06.mp3";
		for (int i = 0; i < kNumSounds; i++)
		{
			soundIndexes[i] = audioCore.registerSound("[APP_DATA]/audio/fireworks/", fileName[i], 2, 0.8f);
		}
	}

	/*******************************************************************************/

	private static void classSwitchOff()
	{
		// Ignores a switch-off with no matching switch-on, so the count never goes negative.
		if (switchedOnCount == 0)
		{
			return;
		}
		// Sounds are switched off only when the last user switches off. soundsAreRegistered stays
		// set, so a later switch-on skips registration.
		if (--switchedOnCount > 0)
		{
			return;
		}

		for (int i = 0; i < kNumSounds; i++)
		{
			audioCore.switchOff(soundIndexes[i]);
		}
	}

	/*******************************************************************************/

	private static int getSoundIndex(soundEffects sound)
	{
		// returns the sound effect audioCore index corresponding to the given soundEffects enum
		return soundIndexes[sound.ordinal()];
	}

	/***************************************************************************
	* Startup/Shutdown Methods
	***************************************************************************/

	public static void classInit()
	{
		// prepare the spark model only once for all instances
		if (classIsInitialized)
		{
			return;
		}
		classIsInitialized = true;

		// Resets audio state each time the class is initialized again after classDispose.
		switchedOnCount = 0;
		soundsAreRegistered = false;
		for (int s = 0; s < kNumSounds; s++)
		{
			soundIndexes[s] = 0;
		}
		
		fireworksModel = new mdlModel();

		int materialIndex = fireworksModel.addNewMaterial();
		mdlMaterial material = fireworksModel.materialArray[materialIndex];
		material.shaderType = shaderSetup.shaderRequest.laser;
		material.suppressDepth = true;
		material.materialDiffuse[0] = 1.0f;
		material.materialDiffuse[1] = 1.0f;
		material.materialDiffuse[2] = 1.0f;
		material.materialAlpha = 0.75f;

		// six bones run along the length of each spark
		
		fireworksModel.skeleton = new mdlSkeleton();
		for (int b = 0; b < 6; b++)
		{
			fireworksModel.skeleton.addNewBone();
		}
		
		// generate a sphere-sleeve as the shape of the firework spark itself,
		// and use linear blend skinning to deform it toward the travel direction
		shape sparkShape = new sphere(36, 9);
		sparkShape.rotate(90.0, 1.0, 0.0, 0.0);
		int numberOfTapers = 16;
		for (int t = 0; t < numberOfTapers; t++)
		{
			sparkShape.taper(shape.axis.z, -1.0, 1.0, 0.75, 1.0, true, true);
		}
		// Normals are generated while Z is stretched four times, and the stretch is then undone so
		// the binding below sees the unstretched Z range. The final model scale at the end comes
		// after binding.
		sparkShape.scale(1.0, 1.0, 4.0, false);
		sparkShape.createNormals(-1.0f);				// inside-out
		sparkShape.scale(1.0, 1.0, 0.25, false);
		int groupIndex = fireworksModel.addShape(sparkShape, 1, -1);
		mdlGroup group = fireworksModel.groupArray[groupIndex];
		group.materialIndex = materialIndex;
		
		mdlMesh mesh = fireworksModel.meshArray[group.meshIndex];
		mesh.setBoneIndex(0);
		
		// negative Z-vertices are bound to bone[5]
		// and positive Z-vertices are bound to bone[0]
		// and vertices in the "middle" are multi-bound with intermediate weights
		int b = 0;
		// Starting at 2 and stepping by 3 reads only the Z of each xyz location. Each vertex owns
		// four bone slots (b += 4), and only the first two are filled.
		for (int v = 2; v < mesh.numLocs; v += 3)
		{
			double bb = mesh.locArray[v];
			// Maps Z in [-1, 1] to bb in [1, 0], so z = 1 binds to bone 0 and z = -1 to bone 5.
			// For example, z = 0 gives bb = 0.5, index (int) 2.5 = 2, bw = (0.5 - 0.4) / 0.2 =
			// 0.5, so the vertex gets weight 0.5 on bone 2 and 0.5 on bone 3.
			bb = (1.0 - (bb + 1.0)*0.5);
			if (bb < 0.0)
			{
				bb = 0.0;
			}
			else if (bb > 1.0)
			{
				bb = 1.0;
			}

			// choose the multi-bind pair and weights for this vertex
			// relative position is given by bb, which runs from 0.0 to 1.0
			// in each bind pair, bone x has weight 1.0 - bw, and bone x+1 has weight bw
			double bw = 0.0;
			// bb = 1.0 yields index 5, which has no next bone, hence the single-bone case below.
			mesh.boneIndexArray[b] = (int) (bb * 5);
			mesh.boneIndexArray[b + 1] = mesh.boneIndexArray[b];
			if (mesh.boneIndexArray[b] >= 5)
			{
				// the last bone takes the full weight
				mesh.boneWeightArray[b] = 1.0f;
				mesh.boneWeightArray[b + 1] = 0.0f;
			}
			else
			{
				mesh.boneIndexArray[b + 1]++;
				bw = (bb - (double) mesh.boneIndexArray[b + 0] / 5.0) / ((double) mesh.boneIndexArray[b + 1] / 5.0 - (double) mesh.boneIndexArray[b + 0] / 5.0);
				mesh.boneWeightArray[b] = (float) (1.0 - bw);
				mesh.boneWeightArray[b + 1] = (float) bw;
			}
			
			b += 4;
		}

		fireworksModel.scale(1.0, 1.0, 0.25, false);
		
		fireworksModel.setReadyState();
	}

	/*******************************************************************************/

	public static boolean classStartup()
	{
		if (!classIsInitialized)
		{
			return false;
		}
		
		if (classIsPrepared)
		{
			return true;
		}
		// Marked before preparing and cleared on failure, so a later call retries the preparation.
		classIsPrepared = true;

		if (!renderer.prepareModelForRender(fireworksModel))
		{
			classIsPrepared = false;
		}

		return classIsPrepared;
	}

	/*******************************************************************************/

	public static void classDispose()
	{
		if (!classIsInitialized)
		{
			return;
		}

		if (fireworksModel != null)
		{
			fireworksModel.dispose();
			fireworksModel = null;
		}

		classIsInitialized = false;
		classIsPrepared = false;
	}

	/***************************************************************************
	* Audio Methods
	***************************************************************************/

	private void playSound(soundEffects sound, double volume)
	{
		// if audio is not currently switched on, do nothing
		if (!audioOn)
		{
			return;
		}
		if (!soundsAreRegistered)
		{
			return;
		}

		int sampleIndex = getSoundIndex(sound);
		// The effective volume is the product of the master volume and the per-call volume.
		audioCore.playSound(sampleIndex, masterVolume * volume);
	}

	/*******************************************************************************/

	public fireworksShow()
	{
		// Every constructor calls this; after the first call, it returns at once.
		classInit();
		
		masterVolume = 1.0;
		audioOn = false;
		
		// fill the fireworks array
		for (int i = 0; i < kMaxFireworks; i++)
		{
			fireworksArray[i] = new firework();
		}
		
		fireworksTimeRemaining = 0.0;
		fireworksLastSound = 0;
		
		// A new show starts at the highest level.
		fireworksLevel = kMaxLevel;
		fireworksDim = 0.0;
		fireworksActive = false;
		
		globalRadius = 1.0;
	}

	/*******************************************************************************/

	public void dispose()
	{
		for (int i = 0; i < kMaxFireworks; i++)
		{
			if (fireworksArray[i] != null)
			{
				fireworksArray[i].dispose();
				fireworksArray[i] = null;
			}
		}
	}

	/***************************************************************************
	* Rendering Methods
	***************************************************************************/

	public void switchOn(renderer renderer, boolean setOn)
	{
		classSwitchOn();

		setAudioEnabled(renderer, setOn);
	}

	/*******************************************************************************/

	public void switchOff(renderer renderer)
	{
		setAudioEnabled(renderer, false);

		classSwitchOff();
	}

	/*******************************************************************************/

	public void setAudioEnabled(renderer renderer, boolean setOn)
	{
		audioOn = setOn;
		// audioOn is recorded even before registration, so playSound honours it once sounds exist.
		if (!soundsAreRegistered)
		{
			return;
		}

		// if sound is being switched off, stop any sounds that may be playing
		if (!audioOn)
		{
			for (int i = 0; i < kNumSounds; i++)
			{
				audioCore.stopSound(soundIndexes[i]);
			}
		}
	}

	/*******************************************************************************/

	public void setAudioPause(renderer renderer)
	{
		if (!audioOn)
		{
			return;
		}
		if (!soundsAreRegistered)
		{
			return;
		}

		for (int i = 0; i < kNumSounds; i++)
		{
			audioCore.pauseSound(soundIndexes[i], renderer.paused);
		}
	}

	/*******************************************************************************/

	public void setAudioVolume(double newVolume)
	{
		if (newVolume == masterVolume)
		{
			return;
		}
		masterVolume = newVolume;
		if (!soundsAreRegistered)
		{
			return;
		}
		
		for (int i = 0; i < kNumSounds; i++)
		{
			audioCore.setVolume(soundIndexes[i], masterVolume);
		}
	}

	/*******************************************************************************/

	public int setLighting(renderer r, int maxSources, int firstAvailableLight)
	{
		if (!fireworksActive)
		{
			return firstAvailableLight;
		}
		
		// Fireworks only light the scene once fully faded in.
		if (fireworksDim != 1.0)
		{
			return firstAvailableLight;
		}

		if (firstAvailableLight >= kMaxLightSources)
		{
			return firstAvailableLight;
		}
		
		camera cam = r.activeCamera;
		lighting lights = r.activeLights;

		// we will not offer all active fireworks as light sources to the lighting components, but only a few;
		int numFireworks = kNumFireworks[fireworksLevel];
		
		int[] sortedIndexes = new int[kMaxLightSources];
		int numSorted = 0;
		for (int n = 0; n < numFireworks; n++)
		{
			// make sure firework is active
			if ((fireworksArray[n].timeRemaining == 0.0) || (fireworksArray[n].intensity == 0.0))
			{
				continue;
			}

			// array is sorted by fireworks intensity, then by Z
			int sortPos = 0;
			// Brighter fireworks go first; among equal intensity, the lower Z goes first.
			while (sortPos < numSorted)
			{
				// if the this new firework isn't brighter than this one, skip
				if (fireworksArray[n].intensity < fireworksArray[sortedIndexes[sortPos]].intensity)
				{
					sortPos++;
					continue;
				}

				// if the this new firework is equally bright, but is higher, skip
				if (fireworksArray[n].intensity == fireworksArray[sortedIndexes[sortPos]].intensity)
				{
					if (fireworksArray[n].locationZ > fireworksArray[sortedIndexes[sortPos]].locationZ)
					{
						sortPos++;
						continue;
					}
				}

				// the new item sorts in here
				break;
			}

			// am I too dim to fall into the list?
			if (sortPos >= maxSources)
			{
				continue;
			}

			// I can sort into the list, at index sortPos
			// nuke the dimmest source from the list if it is full
			int last = (numSorted < maxSources) ? numSorted : numSorted - 1;
			for (int b = last; b > sortPos; b--)
			{
				sortedIndexes[b] = sortedIndexes[b - 1];
			}
			sortedIndexes[sortPos] = n;

			// keep at most maxSources entries for sorting at any one time
			// later we will process the brightest entries into real light sources
			if (numSorted < maxSources)
			{
				numSorted++;
			}
		}
		
		double ambientBase = 0.5 * globalRadius;
		double globalScale = 1.0 / globalRadius;
		for (int f = 0; f < numSorted; f++)
		{
			// retrieve sorted firework index
			int n = sortedIndexes[f];
			
			// light attenuation grows as the firework intensity decays
			double ambientIntensity = 1.0 - fireworksArray[n].intensity;
			lights.setLightSource(cam, firstAvailableLight, fireworksArray[n].locationX, fireworksArray[n].locationY, fireworksArray[n].locationZ, ambientBase, fireworksArray[n].color, fireworksArray[n].color);
			// The linear term grows as intensity fades. Intensity 1 gives 0.03 / radius, and
			// intensity 0 gives 0.43 / radius; at radius 2, that is 0.015 to 0.215.
			lights.setLightAttenuation(firstAvailableLight, 0.0, globalScale * (0.03 + 0.4 * ambientIntensity), 0.0);

			firstAvailableLight++;
			// Light slots are shared with other callers; 32 is the total across all of them.
			if (firstAvailableLight == kMaxLightSources)
			{
				break;
			}
		}
		
		return firstAvailableLight;
	}

	/*******************************************************************************/

	public void renderFrame(renderer renderer)
	{
		camera cam = renderer.activeCamera;

		// One material is shared by all fireworks; its colour is overwritten before each
		// firework's sparks are drawn.
		mdlMaterial material = fireworksModel.materialArray[0];
		
		int numFireworks = kNumFireworks[fireworksLevel];
		double arrowScale = globalRadius * 0.02;
		for (int f = 0; f < numFireworks; f++)
		{
			// ignore firework if it isn't currently active
			if (fireworksArray[f].timeRemaining == 0.0)
			{
				continue;
			}

			// firework color is different for each firework
			material.materialDiffuse[0] = fireworksArray[f].color[0];
			material.materialDiffuse[1] = fireworksArray[f].color[1];
			material.materialDiffuse[2] = fireworksArray[f].color[2];

			// set up the skeleton to deform the shape along the spark's line of travel
			mdlSkeleton skeleton = fireworksModel.skeleton;
			mdlBone[] boneArray = skeleton.boneArray;
			fireworkSpark[] sparkArr = fireworksArray[f].sparks;

			for (int s = 0; s < fireworksArray[f].numberOfSparks; s++)
			{
				// ignore spark if it is not currently active
				fireworkSpark spark = sparkArr[s];
				// Skipped when both the head and the tail are expired, at or below Z = 0, or dark.
				if (((spark.timeRemaining[0] == 0.0) && (spark.timeRemaining[5] == 0.0)) || ((spark.locationZ[0] <= 0.0) && (spark.locationZ[5] <= 0.0)) || ((spark.intensity[0] == 0.0) && (spark.intensity[5] == 0.0)))
				{
					continue;
				}

				// while climbing, only the first spark is drawn
				if (spark.stillClimbing[0] && (s != 0))
				{
					continue;
				}

				// the model is scaled by the globe size and the spark intensity
				double thisScale = arrowScale * spark.intensity[0];
				// Bone offsets are divided by the camera scale so the trail points keep their
				// unscaled positions while the spark body is scaled.
				double adjust = 1.0 / thisScale;

				cam.push();
				cam.setScale(thisScale);

				// set the bones to the locations along the spark's trail
				for (int b = 0; b < 6; b++)
				{
					if (!spark.stillClimbing[b] || (s == 0))
					{
						boneArray[b].setOffset(spark.locationX[b] * adjust, spark.locationY[b] * adjust, spark.locationZ[b] * adjust);
					}
					else
					{
						// trail points still climbing are collapsed onto bone 0 or the explosion destination
						if (spark.stillClimbing[0])
						{
							boneArray[b].setOffset(boneArray[0].offset.x, boneArray[0].offset.y, boneArray[0].offset.z);
						}
						else
						{
							// A trail point not yet past the climb is pinned to the explosion
							// destination, so the trail starts at the burst.
							boneArray[b].setOffset(spark.destinationX * adjust, spark.destinationY * adjust, spark.destinationZ * adjust);
						}
					}
				}
				
				// aim each bone at its preceding bone; bone 0 shares the direction of bone 1
				for (int b = 0; b < 6; b++)
				{
					int bb;
					// Bone 0 has no preceding bone, so it reuses the direction from bone 1 to bone
					// 0.
					if (b == 0)
					{
						bb = 1;
					}
					else
					{
						bb = b;
					}

					// index of the preceding bone
					int prev = bb - 1;

					// vector toward the preceding bone
					double vx = boneArray[prev].offset.x - boneArray[bb].offset.x;
					double vy = boneArray[prev].offset.y - boneArray[bb].offset.y;
					double vz = boneArray[prev].offset.z - boneArray[bb].offset.z;
					double nn = Math.sqrt((vx * vx) + (vy * vy) + (vz * vz));
					
					// Coincident bones give a zero vector with no direction to aim at.
					if (nn == 0.0)
					{
						boneArray[b].rotation.loadIdentity();
					}
					else
					{
						// quaternion rotating the +Z axis onto that vector
						boneArray[b].rotation.x = -vy;
						boneArray[b].rotation.y = vx;
						boneArray[b].rotation.z = 0.0;
						boneArray[b].rotation.w = nn + vz;
						boneArray[b].rotation.normalize();
					}
				}
				
				// Must run after every offset and rotation for this spark is set, and before
				// render.
				skeleton.finishBones(cam.envModelviewMatrix, false);
				
				fireworksModel.render(renderer);
				cam.pop();
			}
		}
	}

	/*******************************************************************************/

	public void processFrame(renderer renderer, double radius)
	{
		globalRadius = radius;
		
		double launchDistance = 0.5 * globalRadius;
		
		// the fireworks are precreated and re-launched as necessary
		int numFireworks = kNumFireworks[fireworksLevel];
		int numSparks = kNumSparks[fireworksLevel];
		
		// the firework radius grows from 2.0 to 3.0 with the level
		double levelFraction = (double) fireworksLevel / kMaxLevel;
		double launchDuration = 2.0 + levelFraction;
		double gravity = 0.1 - (0.025 * levelFraction);

		// Spreads launches over two durations. Level 0 gives 4 / 2 = 2 s, and level 6 gives 6 / 8
		// = 0.75 s.
		double launchInterval = (launchDuration + launchDuration) / (double) numFireworks;

		if (!fireworksActive)
		{
			fireworksDim = 0.0;
		}
		else if (fireworksDim != 1.0)
		{
			// The dim factor reaches 1.0 after two seconds of active time.
			fireworksDim += (renderer.elapsedTime * 0.5);
			if (fireworksDim > 1.0)
			{
				fireworksDim = 1.0;
			}
		}
		
		fireworksTimeRemaining -= renderer.elapsedTime;
		if (fireworksTimeRemaining < 0.0)
		{
			fireworksTimeRemaining = 0.0;
		}
		
		for (int n = 0; n < numFireworks; n++)
		{
			// launch another firework if this one is done
			// and the launch interval has elapsed
			if (fireworksActive && (fireworksDim == 1.0) && ((fireworksArray[n].timeRemaining == 0.0) && (fireworksTimeRemaining == 0.0)))
			{
				fireworksArray[n].beginLaunch(numSparks, launchDistance, launchDuration, launchDuration, gravity);

				// Resetting the shared timer lets at most one firework launch per frame.
				fireworksTimeRemaining = launchInterval;
			}

			// each of the fireworks updates
			// a bang is played whenever processFrame returns true
			
			boolean bPlayingExploded = fireworksArray[n].processFrame(renderer.elapsedTime);
			// Bangs are not played while paused, and fireworksLastSound is then left unchanged.
			if (bPlayingExploded && !renderer.paused)
			{
				// find a sound effect that isn't the last sound effect played
				// we mustn't play the same sound two times in a row
				int soundIndex = fireworksLastSound;
				// Each retry is a fresh draw until it differs from the last sound. This relies on
				// kNumSounds being above 1.
				while (soundIndex == fireworksLastSound)
				{
					soundIndex = myRandom.classRandomInt(kNumSounds);
				}
				fireworksLastSound = soundIndex;

				// Any index outside 1 to 5 falls back to the first sound.
				soundEffects sound = soundEffects.fireworks1;
				if (soundIndex == 1)
				{
					sound = soundEffects.fireworks2;
				}
				else if (soundIndex == 2)
				{
					sound = soundEffects.fireworks3;
				}
				else if (soundIndex == 3)
				{
					sound = soundEffects.fireworks4;
				}
				else if (soundIndex == 4)
				{
					sound = soundEffects.fireworks5;
				}
				else if (soundIndex == 5)
				{
					sound = soundEffects.fireworks6;
				}

				playSound(sound, 1.0);
			}
		}
	}

	/*******************************************************************************/

	public void setLevel(int newLevel)
	{
		// Clamping keeps the level a valid index into kNumFireworks and kNumSparks.
		if (newLevel < 0)
		{
			newLevel = 0;
		}
		else if (newLevel > kMaxLevel)
		{
			newLevel = kMaxLevel;
		}
		if (newLevel == fireworksLevel)
		{
			return;
		}

		// Lowering the level stops the fireworks beyond the new count and caps spark counts. For
		// example, going from 6 to 4 stops slots 6 and 7 and caps sparks at 69. Raising the level
		// takes effect at the next launch.
		if (newLevel < fireworksLevel)
		{
			for (int n = kNumFireworks[newLevel]; n < kNumFireworks[fireworksLevel]; n++)
			{
				fireworksArray[n].timeRemaining = 0.0;
			}
			int numSparks = kNumSparks[newLevel];
			for (int n = 0; n < kNumFireworks[newLevel]; n++)
			{
				if (fireworksArray[n].numberOfSparks > numSparks)
				{
					fireworksArray[n].numberOfSparks = numSparks;
				}
			}
		}

		fireworksLevel = newLevel;
	}
}	// end of class
