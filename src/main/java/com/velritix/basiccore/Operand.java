package com.velritix.basiccore;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.velritix.basiccore.objects.CodeRef;
import com.velritix.basiccore.objects.Font;
import com.velritix.basiccore.objects.Sprite;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

/**
 * Object type that wraps a typed value, such as a list, hash map, queue,
 * sparse array, stack, bitmap or sprite.
 */
public final class Operand extends ObjectValue {
	/**
	 * Selects the branch that load, save, release and copy take: 2 bitmap, 8 list, 9 hash map, 10
	 * queue, 11 sparse array, 12 stack, 13 code reference, 15 sprite, 16 font. Other values carry
	 * no handled payload.
	 */
	int type;
	/**
	 * Holds the container or object that matches type and is cast according to it. Null means an
	 * empty operand, which save writes as an empty field.
	 */
	public Object value;
	
	//----------------------------------------------------------------------------------------------
	/**
	 * class constructor, type with null value.
	 * 
	 * @param _type type of the value
	 */
	public Operand(int _type) {
		super(1009, false);	// 1009: object id of an operand
		type = _type;
		value = null;
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * class constructor, type with value.
	 * 
	 * @param _type type of the value
	 * @param newValue object value
	 */
	public Operand(int _type, Object newValue) {
		// Uses the same 1009 id as the other constructor, so load and save recognise every operand
		// by that header whatever its type.
		super(1009, false);
		type = _type;
		value = newValue;
	}

	/**
	 * Returns the live object rather than a copy, so callers that change a returned container
	 * change this operand.
	 */
	public final Object getValue() { return value; }

	@Override
	public final void load(TabDataStream loadBuffer) {
		int i;
		
		// An empty field here stands for a null operand. readToken consumes it so the next read
		// starts at the following field.
		if (loadBuffer.atEnd()) {
			value = null;
			loadBuffer.readToken();
		} else if (loadBuffer.readInt() != 1009) {
			Run.reportError( ErrorCode.ERR_LOADCODEERROR_OBJ);
		} else {
			// save always writes 2. Only versions above 1 have URL-encoded hash keys.
			int version = loadBuffer.readInt();
			type = loadBuffer.readInt();
			// Matches save's null-value path, which writes an empty field right after the type.
			if (loadBuffer.atEnd()) {
				loadBuffer.readToken();
				value = null;
				return;
			}
			switch (type) {
			case 8: {	// list
				// The list payload is a count followed by that many elements. peekInt reads the
				// element's header without consuming it, so create can pick the class and the
				// element's load can then read the header again.
				int count = loadBuffer.readInt();
				ArrayList<ObjectValue> var = new ArrayList<ObjectValue>();

				// The loop stops as soon as Run reports an error, and the partly filled list is
				// still stored in value below.
				for (i=0; i < count && !Run.hasError(); i++) {
					if (loadBuffer.atEnd()) {
						var.add( i, null );
						loadBuffer.readToken();
					} else {
						ObjectValue newObj = ObjectValue.create( loadBuffer.peekInt() );
						if (newObj == null) {
							Run.reportError( ErrorCode.ERR_OUTOFMEMORY);
							// Returning here skips the assignment, so value keeps its earlier
							// content and the partial list is dropped.
							return;
						}
						newObj.load( loadBuffer );
						var.add( i, newObj );
					}
				}
				value = var;
			} break;

			case 9:	// hash map
			{
				int count = loadBuffer.readInt();
				HashMap<String, ObjectValue> var = new HashMap<String, ObjectValue>();
				// Starts empty and keeps the previous key if decoding fails. The element that
				// follows is then still read and stored under that key.
				String key = "";

				for (i=0; i < count && !Run.hasError(); i++) {
					// keys are URL encoded since version 2
					if (version > 1) {
						try {
							// Reverses save's URLEncoder step, so a key saved as "my+key" reads
							// back as "my key" and keys can hold characters such as tabs without
							// splitting fields.
							key = URLDecoder.decode( loadBuffer.readToken(), "UTF-8");
						} catch (Exception ex) {
							Run.reportError(ErrorCode.ERR_LOADCODEERROR_HASH_KEY, ex.getMessage());
						} catch (Error er) {
							Run.reportError(ErrorCode.ERR_OUTOFMEMORY);
						}
					} else {
						// Version 1 streams stored keys as raw tokens, so no decoding is done.
						key = loadBuffer.readToken();
					}
					if (loadBuffer.atEnd()) {
						var.put( key, null );
						loadBuffer.readToken();
					} else {
						ObjectValue newObj = ObjectValue.create( loadBuffer.peekInt() );
						if (newObj == null) {
							Run.reportError( ErrorCode.ERR_OUTOFMEMORY);
							return;
						}
						newObj.load( loadBuffer );
						var.put( key, newObj );
					}
				}
				value = var;
			} break;

			case 10: {	// queue
				int count = loadBuffer.readInt();
				// A LinkedList keeps insertion order, so the head written first by save becomes
				// the head again.
				Queue<ObjectValue> que = new LinkedList<ObjectValue>();

				for (i=0; i < count  && !Run.hasError(); i++) {
					if (loadBuffer.atEnd()) {
						que.add(null);
						loadBuffer.readToken();
					} else {
						ObjectValue newObj = ObjectValue.create( loadBuffer.peekInt() );
						if (newObj == null) {
							Run.reportError( ErrorCode.ERR_OUTOFMEMORY);
							return;
						}
						newObj.load( loadBuffer );
						que.add(newObj);
					}
				}
				value = que;
			} break;

			case 11: {	// sparse array
				int count = loadBuffer.readInt();
				SparseArray<ObjectValue> sa = new SparseArray<ObjectValue>();

				for (i=0; i < count  && !Run.hasError(); i++) {
					// Each entry's int key comes before its element, so the atEnd test that
					// follows refers to the element field, not the key.
					int key = loadBuffer.readInt();
					if (loadBuffer.atEnd()) {
						sa.put(key, null);
						loadBuffer.readToken();
					} else {
						ObjectValue newObj = ObjectValue.create( loadBuffer.peekInt() );
						if (newObj == null) {
							Run.reportError( ErrorCode.ERR_OUTOFMEMORY);
							return;
						}
						newObj.load( loadBuffer );
						sa.put(key, newObj);
					}
				}
				value = sa;
			} break;

			case 12: {	// stack
				int count = loadBuffer.readInt();
				// Elements are pushed in the saved order. save writes toArray order with index 0
				// at the bottom, so the top element ends up on top again.
				Stack<ObjectValue> stk = new Stack<ObjectValue>();

				for (i=0; i < count  && !Run.hasError(); i++) {
					if (loadBuffer.atEnd()) {
						stk.push(null);
						loadBuffer.readToken();
					} else {
						ObjectValue newObj = ObjectValue.create( loadBuffer.peekInt() );
						if (newObj == null) {
							Run.reportError( ErrorCode.ERR_OUTOFMEMORY);
							return;
						}
						newObj.load( loadBuffer );
						stk.push(newObj);
					}
				}
				value = stk;
			} break;	

			case 15: {	// sprite
				// Sprite fields are read in a fixed order with no count. That order has to mirror
				// what Sprite.save writes in save's type 15 branch, or every later field shifts.
				Sprite s = new Sprite( null );
				s.id = loadBuffer.readInt();
				s.setX( loadBuffer.readFloat() );
				s.setY( loadBuffer.readFloat() );
				s.setWidth( loadBuffer.readFloat() );
				s.setHeight( loadBuffer.readFloat() );
				// A code reference that fails to decode or parse is ignored, and the sprite keeps
				// whatever code reference its constructor gave it.
				try {
					s.setCodeRef( CodeRef.parse( URLDecoder.decode( loadBuffer.readToken(), "UTF-8") ));
				} catch (Exception ex) {
				}
				s.setFrame( loadBuffer.readInt() );
				s.velocityX = loadBuffer.readFloat();
				s.velocityY = loadBuffer.readFloat();
				s.setAccelerationX( loadBuffer.readFloat() );
				s.setAccelerationY( loadBuffer.readFloat() );
				s.minX = loadBuffer.readFloat();
				s.minY = loadBuffer.readFloat();
				s.maxX = loadBuffer.readFloat();
				s.maxY = loadBuffer.readFloat();
				s.setAngle( loadBuffer.readFloat() );
				s.rotationSpeed = loadBuffer.readFloat();
				s.scaleX = loadBuffer.readFloat();
				s.scaleY = loadBuffer.readFloat();
				s.alpha = loadBuffer.readFloat();
				s.fadeSpeed = loadBuffer.readFloat();
				s.visible = loadBuffer.readBoolean();
				s.active = loadBuffer.readBoolean();
				s.flipHorizontal = loadBuffer.readBoolean();
				s.flipVertical = loadBuffer.readBoolean();
				s.wrapAround = loadBuffer.readBoolean();
				s.bounce = loadBuffer.readBoolean();
				s.friction = loadBuffer.readFloat();
				s.gravity = loadBuffer.readFloat();
				s.setStartTime( loadBuffer.readLong() );
				s.setEndTime( loadBuffer.readLong() );
				s.setFrameTime( loadBuffer.readLong() );
				s.setLastFrameTime( loadBuffer.readLong() );

				s.animating = loadBuffer.readBoolean();
				s.looping = loadBuffer.readBoolean();
				s.reverse = loadBuffer.readBoolean();
				s.firstFrame = loadBuffer.readInt();
				s.lastFrame = loadBuffer.readInt();
				s.frameStep = loadBuffer.readInt();
				s.frameRate = loadBuffer.readFloat();
				s.loopCount = loadBuffer.readInt();
				s.animationStart = loadBuffer.readLong();
				s.paused = loadBuffer.readBoolean();
				// Reads the frame sequence as an int array, followed by the index and length that
				// walk it.
				s.frameSequence = loadBuffer.readInts();
				s.sequenceIndex = loadBuffer.readInt();
				s.sequenceLength = loadBuffer.readInt();

				s.moveStartTime = loadBuffer.readLong();
				s.moveEndTime = loadBuffer.readLong();
				s.fadeStartTime = loadBuffer.readLong();
				s.fadeEndTime = loadBuffer.readLong();

				s.targetX = loadBuffer.readFloat();
				s.targetY = loadBuffer.readFloat();
				s.moveMode = loadBuffer.readInt();

				s.moving = loadBuffer.readBoolean();
				s.targetAlpha = loadBuffer.readFloat();
				s.alphaStep = loadBuffer.readFloat();

				s.fading = loadBuffer.readBoolean();
				s.rotating = loadBuffer.readBoolean();

				s.pathStartX = loadBuffer.readFloat();
				s.pathStartY = loadBuffer.readFloat();
				s.pathControlX1 = loadBuffer.readFloat();
				s.pathControlY1 = loadBuffer.readFloat();
				s.pathControlX2 = loadBuffer.readFloat();
				s.pathControlY2 = loadBuffer.readFloat();
				s.pathEndX = loadBuffer.readFloat();
				s.pathEndY = loadBuffer.readFloat();
				s.followingPath = loadBuffer.readBoolean();

				s.orbitCenterX = loadBuffer.readFloat();
				s.orbitCenterY = loadBuffer.readFloat();
				s.orbitRadius = loadBuffer.readFloat();
				s.orbitAngle = loadBuffer.readFloat();
				s.orbiting = loadBuffer.readBoolean();

				s.scaleTarget = loadBuffer.readFloat();
				s.scaleStep = loadBuffer.readFloat();
				s.scaleEndTime = loadBuffer.readLong();
				s.scaling = loadBuffer.readBoolean();

				s.collisionLeft = loadBuffer.readFloat();
				s.collisionTop = loadBuffer.readFloat();
				s.collisionRight = loadBuffer.readFloat();
				s.collisionBottom = loadBuffer.readFloat();
				s.collisionRadius = loadBuffer.readFloat();

				s.depth = loadBuffer.readFloat();
				s.layer = loadBuffer.readInt();

				s.collidable = loadBuffer.readBoolean();
				// optional hash map of sprite properties
				if (loadBuffer.peekInt() == 1009) {
					// The type given here is overwritten by the type read from the stream. The
					// cast below assumes that stored type is a hash map.
					Operand O = new Operand( 9, null);
					O.load( loadBuffer );
					s.properties = (HashMap)O.value;
				}
				value = s;
			} break;

			// Bitmaps, code references, fonts and unknown types have no payload to read, so value
			// keeps whatever it held before load.
			default:
				break;
			}
		}
	}

	@Override
	public final StringBuilder save(StringBuilder saveBuffer) {
		if (saveBuffer.length()>0)
			saveBuffer.append('\t');

		TabDataStream.appendInt(saveBuffer, 1009);
		saveBuffer.append('\t');
		// The version written here is what load compares against 1 when deciding whether to
		// URL-decode hash keys.
		TabDataStream.appendInt(saveBuffer, 2);
		saveBuffer.append('\t');
		TabDataStream.appendInt(saveBuffer, type);

		// Null value: the header is followed by one empty field, which load detects with atEnd
		// right after reading the type.
		if (value == null) {
			saveBuffer.append('\t');	// empty field
			return saveBuffer;
		}

		switch( type ) {

		case 8: {	// list
			ArrayList<ObjectValue> var =  (ArrayList<ObjectValue>)value;
			int count = var.size();
			saveBuffer.append('\t');
			TabDataStream.appendInt(saveBuffer, count);
			// A null element is written as an empty field, and load turns it back into null.
			for (int i=0; i<count; i++) {
				ObjectValue tmp = var.get(i);
				if (tmp == null)
					saveBuffer.append('\t');
				else
					saveBuffer = tmp.save( saveBuffer );
			}
		} break;

		case 9:	// hash map
		{
			HashMap<String, ObjectValue> var = (HashMap<String, ObjectValue>)value;
			int count = var.size();
			saveBuffer.append('\t');
			TabDataStream.appendInt(saveBuffer, count);
			// An empty map writes only its count of 0 and nothing else.
			if (count==0)
				break;

			String[] keys;
			try {
				keys = var.keySet().toArray( new String[count] );
				// HashMap iteration order varies, so sorting makes the output repeatable. Keys
				// "b", "A", "c" are written as "A", "b", "c".
				Arrays.sort(keys, 0, keys.length, String.CASE_INSENSITIVE_ORDER);
			} catch (Exception ex) {
				Run.reportError(ErrorCode.ERR_SAVECODEFORMATERROR, ex.getMessage());
				return saveBuffer;
			} catch (Error er) {
				Run.reportError(ErrorCode.ERR_OUTOFMEMORY, er.getMessage());
				return saveBuffer;
			}

			for (int i=0; i<count; i++) {
				saveBuffer.append('\t');

				try {
					// URL encoding keeps tabs and other separators out of the token. "my key" is
					// written as "my+key", and a tab as "%09".
					saveBuffer.append( URLEncoder.encode( keys[i], "utf-8") );
				} catch (Exception ex) {
					Run.reportError(ErrorCode.ERR_SAVECODEFORMATERROR, ex.getMessage());
					return saveBuffer;
				}

				ObjectValue tmp = var.get( keys[i] );
				if (tmp == null)
					saveBuffer.append('\t');
				else
					tmp.save( saveBuffer );
			}
		} break;

		case 10: {	// queue
			// Drains a shallow clone, so the live queue keeps its elements. The elements
			// themselves are shared, not copied.
			Queue<ObjectValue> tmp = (Queue<ObjectValue>)((LinkedList<ObjectValue>)value).clone();
			saveBuffer.append('\t');
			TabDataStream.appendInt(saveBuffer, tmp.size());

			ObjectValue obj;
			while (tmp.size()>0) {
				obj = tmp.remove();
				if (obj == null)
					saveBuffer.append('\t');
				else
					saveBuffer = obj.save( saveBuffer );
			}
		} break;

		case 11: {	// sparse array
			SparseArray<ObjectValue> sa = (SparseArray<ObjectValue>)value;
			int count = sa.size();
			saveBuffer.append('\t');
			TabDataStream.appendInt(saveBuffer, count);
			for (int i=0; i<count; i++) {
				saveBuffer.append('\t');
				// Writes the key before the element, the same order load reads them in.
				TabDataStream.appendInt(saveBuffer, sa.keyAt(i));
				ObjectValue tmp = sa.valueAt(i);
				if (tmp == null)
					saveBuffer.append('\t');
				else
					saveBuffer = tmp.save( saveBuffer );
			}
		} break;

		case 12: {	// stack
			Stack<ObjectValue> tmp = (Stack<ObjectValue>)value;
			int count = tmp.size();
			saveBuffer.append('\t');
			TabDataStream.appendInt(saveBuffer, count);

			// toArray gives bottom-to-top order, which load pushes back in the same sequence.
			ObjectValue[] a = tmp.toArray( new ObjectValue[count] );
			for (int i=0; i<count; i++) {
				if (a[i] == null)
					saveBuffer.append('\t');
				else
					saveBuffer = a[i].save( saveBuffer );
			}
		} break;	

		case 15: {	// sprite
			// The sprite writes its own fields after the type, with no count or extra separator
			// added here.
			saveBuffer = ((Sprite)value).save(saveBuffer);
		} break;

		default: {
			// Types without a save format (bitmap, code reference, font) report an error here, but
			// the header and type have already been appended to the buffer.
			Run.reportError( ErrorCode.ERR_SAVECODEOBJECT);
		} break;
		}
		return saveBuffer;
	}

	@Override
	public final void release() {
		if (value != null) {
			switch (type) {
			case 2: {	// bitmap
				Bitmap B = (Bitmap)value;
				// recycle frees the bitmap's pixel memory, so any other holder of this Bitmap can
				// no longer draw it.
				if (B!=null) B.recycle();
			} break;

			case 8: {	// list
				ArrayList<ObjectValue> var =  (ArrayList<ObjectValue>)value;
				int count = var.size();
				for (int i=0; i<count; i++) {
					ObjectValue tmp = var.get(i);
					if (tmp != null) tmp.release();
				}
				var.clear();
			} break;

			case 9:	// hash map
			{
				HashMap<String, ObjectValue> var = (HashMap<String, ObjectValue>)value;
				int count = var.size();
				// Takes the keys as an array first and looks each one up, releasing every non-null
				// value before the map is cleared.
				String[] keys = var.keySet().toArray( new String[count] );
				for (int i=0; i<count; i++) {
					ObjectValue tmp = var.get(keys[i]);
					if (tmp != null) tmp.release();
				}
				var.clear();
			} break;

			case 10: {	// queue
				Queue<ObjectValue> que = (LinkedList<ObjectValue>)value;
				ObjectValue obj;
				// Removing each element drains the queue while it is released, so the clear that
				// follows finds it already empty.
				while (que.size() > 0) {
					obj = que.remove();
					if (obj != null) obj.release();
				}
				que.clear();
			} break;

			case 11: {	// sparse array
				SparseArray<ObjectValue> sa =  (SparseArray<ObjectValue>)value;
				int count = sa.size();
				for (int i=0; i < count; i++) {
					ObjectValue tmp = sa.valueAt(i);
					if (tmp != null) tmp.release();
				}
				sa.clear();
			} break;

			case 12: {	// stack
				Stack<ObjectValue> stk = (Stack<ObjectValue>)value;
				int count = stk.size();
				ObjectValue[] a = stk.toArray( new ObjectValue[count] );
				// Releases through an array snapshot, which leaves the stack intact until the
				// clear below.
				for (int i=0; i<count; i++) 
					if (a[i] != null) a[i].release();
				stk.clear();
			} break;

			case 13:	// code reference
			{
				CodeRef c = (CodeRef)value;
				if (c!=null) c.release();
			} break;

			case 16:	// font
			{
				Font f = (Font)value;
				if (f!=null) f.release();
			} break;

			default:
				break;
			}
		}
		// Reached for every type, including bitmaps and sprites, so the operand reads as empty
		// afterwards.
		value = null;
		// The base class is released only after the payload, once value has already been set to
		// null.
		super.release();
	}

	@Override
	public final ObjectValue copy() {
		// Starts out sharing value. The container branches below replace it with a fresh
		// container.
		Operand copyTmp = new Operand( type, value );
		if (value == null) return copyTmp;

		switch (type) {
		case 8: {	// list
			ArrayList<ObjectValue> var = (ArrayList<ObjectValue>)value;
			ArrayList<ObjectValue> cop = new ArrayList<ObjectValue>();
			int count = var.size();
			for (int i=0; i<count; i++) {
				ObjectValue o = var.get(i);
				if (o == null) {
					cop.add( i, null );
				} else {
					cop.add( i, o.copy() );
				}
			}
			copyTmp.value = cop;
		} break;

		case 9:	// hash map
		{
			// Copies key by key, so a null entry stays a null entry under the same key in the
			// copy.
			HashMap<String, ObjectValue> var = (HashMap<String, ObjectValue>) value;
			HashMap<String, ObjectValue> cop = new HashMap<String, ObjectValue>() ;
			int count = var.size();
			String[] keys = var.keySet().toArray( new String[count] );
			for (int i=0; i<count; i++) {
				ObjectValue tmp = var.get( keys[i] );
				if (tmp == null)
					cop.put( keys[i], null );
				else
					cop.put( keys[i], tmp.copy() );
			}
			copyTmp.value = cop;
		} break;

		case 10: {	// queue
			// The original queue stays unchanged because only the shallow clone is drained, and
			// each element is copied into the new LinkedList in head-to-tail order.
			Queue<ObjectValue> tmp = (Queue<ObjectValue>)((LinkedList<ObjectValue>)value).clone();
			Queue<ObjectValue> cop = new LinkedList<ObjectValue>();

			while (tmp.size()>0) {
				ObjectValue obj = tmp.remove();
				if (obj == null)
					cop.add(null);
				else
					cop.add(obj.copy());
			}
			copyTmp.value = cop;
		} break;

		case 11: {	// sparse array
			SparseArray<ObjectValue> sa = (SparseArray<ObjectValue>)value;
			// Each element is put under its original int key, so the copy keeps the same keys as
			// the source.
			SparseArray<ObjectValue> cop = new SparseArray<ObjectValue>(); 
			int count = sa.size();
			for (int i=0; i < count; i++) {
				ObjectValue o = sa.valueAt(i);
				if (o == null) {
					cop.put( sa.keyAt(i), null );
				} else {
					cop.put( sa.keyAt(i), o.copy() );
				}
			}
			copyTmp.value = cop;
		} break;

		case 12: {	// stack
			Stack<ObjectValue> tmp = (Stack<ObjectValue>)value;
			int count = tmp.size();
			// Pushing the bottom-to-top snapshot in order rebuilds the stack with the same top
			// element.
			ObjectValue[] a = tmp.toArray( new ObjectValue[count] );
			Stack<ObjectValue> cop = new Stack<ObjectValue>();

			for (int i=0; i<count; i++) {
				if (a[i] == null)
					cop.push(null);
				else
					cop.push( a[i].copy() );
			}
			copyTmp.value = cop;
		} break;

		default:
			// Sprites, bitmaps, code references, fonts and unknown types are shared, not
			// duplicated.
			copyTmp.value = value;
			break;
		}

		return copyTmp;
	}

}
