/*
 * Attaches listeners to views under a root view according to JSON instructions and runs a
 * configured action when those views raise events. Each instruction is parsed into a selector, an
 * event name, an optional consume flag and an action, and is set up at once: the selector collects
 * matching views and one handler per view installs the listener. Event handlers and actions are
 * found by reflection, by appending the event name or action type to this class's name after
 * "$Event_" or "$Action_". A fired listener builds a JSON object describing the view and event and
 * passes it to the action's execute. The action shown here, fireEvent, forwards that JSON to the
 * activity's JSActivity.
 */
package com.norteren.ab;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventMonitor {

	/**
	 * jsActivity is set only when the hosting activity implements JSActivityProvider and is null
	 * otherwise, so actions that reach jsActivity need such an activity.
	 */
	public EventMonitor(View rootView) {
		this.rootView = rootView;
		this.context = rootView.getContext();
		this.activity = Utils.toActivity(this.context);
		if (this.activity instanceof JSActivityProvider)
			this.jsActivity = (JSActivity) ((JSActivityProvider) this.activity)
					.getJSActivity();
		else
			this.jsActivity = null;
	}

	/**
	 * All fields are assigned before the instructions are added, because setting up an instruction
	 * reads rootView and context; a missing "instructions" array leaves the monitor with no
	 * instructions.
	 */
	public EventMonitor(View rootView, JSONObject data) throws JSONException {
		this.rootView = rootView;
		this.context = rootView.getContext();
		this.activity = Utils.toActivity(this.context);
		if (this.activity instanceof JSActivityProvider)
			this.jsActivity = (JSActivity) ((JSActivityProvider) this.activity)
					.getJSActivity();
		else
			this.jsActivity = null;

		JSONArray instr = data.optJSONArray("instructions");
		if (instr != null)
			addInstructions(instr);
	}

	/**
	 * Setup runs as soon as the instruction is added, so only views already under rootView get
	 * listeners; views attached later are never matched.
	 */
	public void addInstruction(JSONObject instruction) throws JSONException {
		Log.i("EventMonitor", "Adding an instruction: "
				+ instruction.toString());
		Instruction instr = new Instruction(instruction);
		instructions.add(instr);
		instr.setup();
	}

	/**
	 * A non-object entry makes getJSONObject throw, but the instructions before it stay added and
	 * their listeners stay installed.
	 */
	public void addInstructions(JSONArray instructions) throws JSONException {
		int n = instructions.length();
		for (int i = 0; i < n; i++) {
			addInstruction(instructions.getJSONObject(i));
		}
	}

	private final Context context;
	private final Activity activity;
	private final JSActivity jsActivity;
	private final ArrayList<Instruction> instructions = new ArrayList<Instruction>();
	private final View rootView;

	class Instruction {
		final Selector selector;
		final String eventName;
		/**
		 * Null means no fixed answer, so returnBoolean falls back to the action's return value.
		 */
		final Boolean consume;
		final Action action;

		public Instruction(JSONObject data) throws JSONException {
			// Building the selector resolves the id name at once and throws Error if the resource
			// does not exist.
			selector = new Selector(data.getJSONObject("selector"));
			eventName = data.getString("event");
			if (data.has("consume"))
				consume = data.getBoolean("consume");
			else
				consume = null;
			action = create(data.getJSONObject("action"));
		}

		// Action types map to nested classes named Action_<type>
		Action create(JSONObject data) throws JSONException {
			String type = data.getString("type");
			// For type "fireEvent" this yields "com.norteren.ab.EventMonitor$Action_fireEvent"; an
			// unknown type throws Error, which a JSONException handler will not catch.
			String className = EventMonitor.class.getName() + "$Action_" + type;
			Class<?> cls;
			try {
				cls = Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new Error("Invalid action type: " + type);
			}
			Action action;
			try {
				// The class must be a static nested class with an accessible no-argument
				// constructor; data and monitor are filled in after construction, before any
				// execute.
				action = (Action) cls.newInstance();
			} catch (IllegalAccessException ex) {
				throw new Error(ex);
			} catch (java.lang.InstantiationException ex) {
				throw new Error(ex);
			}
			action.data = data;
			action.monitor = EventMonitor.this;
			return action;
		}

		void setup() {
			Log.i("EventMonitor", "Instruction setup, event=" + eventName);
			// A set is used so that a view reached more than once still gets only one handler.
			HashSet<View> set = new HashSet<View>();
			selector.selectFrom(rootView, set, 0);
			Log.i("EventMonitor", "Instruction setup, event=" + eventName
					+ ", set size=" + set.size());
			// If nothing matches, setupEvent is never called, so an invalid event name goes
			// unreported in that case.
			if (set.size() != 0) {
				Iterator<View> iter = set.iterator();
				while (iter.hasNext()) {
					View view = iter.next();
					setupEvent(view);
				}
			}
		}

		// Event names map to nested classes named Event_<eventName>
		void setupEvent(View view) {
			// A new handler instance is made for every matched view; an unknown event name throws
			// Error at the first match.
			String className = EventMonitor.class.getName() + "$Event_"
					+ eventName;
			Class<?> cls;
			try {
				cls = Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new Error("Invalid eventName: " + eventName);
			}
			EventHandler eh;
			try {
				eh = (EventHandler) cls.newInstance();
				eh.monitor = EventMonitor.this;
				eh.instr = this;
				// Setters such as setOnClickListener keep one listener, so a later instruction for
				// the same view and event replaces an earlier one, while text watchers are added
				// alongside.
				eh.setup(view);
			} catch (IllegalAccessException ex) {
				throw new Error(ex);
			} catch (java.lang.InstantiationException ex) {
				throw new Error(ex);
			}
		}
	}

	abstract static class Action {
		public Action() {
		}

		JSONObject data;
		EventMonitor monitor;
		/**
		 * Set by the action during execute and read by returnBoolean right afterwards.
		 */
		Object retVal;

		Object getReturnValue() {
			return retVal;
		}

		abstract void execute(Object... params);
	}

	class Selector {
		String idName;
		/**
		 * Stays 0 when no "id" key is given, which selectFrom treats as "no id".
		 */
		int id;
		boolean self;
		int descendants;
		public static final int DESCENDANTS_NONE = 0;
		public static final int DESCENDANTS_IMMEDIATE = 1;
		public static final int DESCENDANTS_ALL = 2;
		Class<?> instanceOf;
		String tag;

		public Selector(JSONObject data) throws JSONException {
			if (data.has("id")) {
				idName = data.getString("id");
				id = context.getResources().getIdentifier(idName, "id",
						context.getPackageName());
				// getIdentifier returns 0 for an unknown name.
				if (id <= 0)
					throw new Error("id not found for name: " + idName);
				Log.i("EventMonitor", "id found for name: " + idName);
			}
			self = data.optBoolean("self", true);
			// An unrecognized value leaves descendants at its default 0, the same as "none".
			String desc = data.optString("descendants", "none");
			if ("none".equals(desc))
				descendants = DESCENDANTS_NONE;
			else if ("immediate".equals(desc))
				descendants = DESCENDANTS_IMMEDIATE;
			else if ("all".equals(desc))
				descendants = DESCENDANTS_ALL;
			String className = data.optString("instanceOf", null);
			if (className != null) {
				try {
					// An unresolvable class name leaves instanceOf null, so no type filter is
					// applied.
					instanceOf = Class.forName(className);
				} catch (ClassNotFoundException e) {
				}
			}

			tag = data.optString("tag", null);
		}

		void selectFromChildren(View view, Set set, int level) {
			if (!(view instanceof ViewGroup))
				return;
			ViewGroup group = (ViewGroup) view;
			int n = group.getChildCount();
			for (int i = 0; i < n; i++) {
				View child = group.getChildAt(i);
				selectFrom(child, set, level);
			}
		}

		/**
		 * level 0 means still searching for the id match, or searching without an id; 1 means
		 * children of the match; higher values mean deeper descendants. Example with id "list" and
		 * descendants "immediate": the root does not match and the search goes on at level 0,
		 * "list" matches and is added if self, and its children are tested at level 1 with no
		 * deeper search.
		 */
		void selectFrom(View view, Set set, int level) {
			// A selector with no id, tag or class matches nothing.
			if (id <= 0 && tag == null && instanceOf == null) {
				Log.i("EventMonitor", "empty selector");
				return;
			}
			// The tag and class filters are not applied to the id match itself, only to its
			// descendants.
			if (level == 0 && id > 0) {
				if (view.getId() != id) {
					selectFromChildren(view, set, 0);
					return;
				}
				Log.i("EventMonitor", "id match: " + idName);
				if (self)
					set.add(view);
				if (!(view instanceof ViewGroup))
					return;
				if (descendants == DESCENDANTS_NONE)
					return;
				selectFromChildren(view, set, 1);
				return;
			}
			// Without an id every view in the tree, the root included, is tested here; with an id
			// this filters the descendants of the match.
			if ((tag == null || tag.equals(view.getTag()))
					&& (instanceOf == null || instanceOf.isInstance(view)))
				set.add(view);
			// Immediate descendants are the children of the id match, at level 1; none below them.
			if (level == 1 && descendants == DESCENDANTS_IMMEDIATE)
				return;
			// Level 0 stays 0 so a search without an id covers the whole tree; otherwise the depth
			// grows for "all".
			selectFromChildren(view, set, level == 0 ? 0 : level + 1);
		}
	}

	static abstract class EventHandler {
		abstract void setup(View view);

		EventMonitor monitor;
		Instruction instr;

		/**
		 * Adds the view's class, its id as a resource entry name or as a number when no name
		 * exists, and its tag as a string; JSON errors are ignored.
		 */
		void setParams(JSONObject p, View v) {
			try {
				p.put("viewClass", v.getClass().getName());
			} catch (JSONException ex) {
			}
			int id = v.getId();
			if (id != View.NO_ID) {
				try {
					String idName = monitor.context.getResources().getResourceEntryName(id);
					try {p.put("viewId", idName);} catch (JSONException ex) { }
				} catch (Resources.NotFoundException ex) {
					try {p.put("viewId", id);} catch (JSONException ex2) {}
				}
			}
			Object tag = v.getTag();
			if (tag != null) {
				try {
					p.put("viewTag", tag.toString());
				} catch (JSONException ex) {
				}
			}
		}

		/**
		 * A configured consume flag wins, then a Boolean returned by the action; otherwise false,
		 * so the event is reported as not consumed.
		 */
		boolean returnBoolean() {
			if (instr.consume != null)
				return instr.consume.booleanValue();
			Object ret = instr.action.getReturnValue();
			if (ret != null && ret instanceof Boolean)
				return ((Boolean) ret).booleanValue();
			return false;
		}

		void put(JSONObject obj, String name, Object value) {
			try {
				obj.put(name, value);
			} catch (JSONException ex) {

			}
		}
	}

	static class Event_click extends EventHandler {

		@Override
		void setup(final View view) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Click listeners return nothing, so the consume flag and the action's return
					// value have no effect here.
					JSONObject p = new JSONObject();
					setParams(p, v);
					instr.action.execute(p);
				}
			});
		}
	}

	static class Event_longClick extends EventHandler {

		@Override
		void setup(final View view) {
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					JSONObject p = new JSONObject();
					setParams(p, v);
					instr.action.execute(p);
					return returnBoolean();
				}
			});
		}
	}

	static class Event_focusChange extends EventHandler {

		@Override
		void setup(final View view) {
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					JSONObject p = new JSONObject();
					setParams(p, v);
					put(p, "hasFocus", hasFocus);
					instr.action.execute(p);
				}
			});
		}
	}

	static class Event_textChanged extends EventHandler {

		@Override
		void setup(final View view) {
			// Views that are not TextViews are skipped without error.
			if (view instanceof TextView) {
				final TextView tv = (TextView) view;
				tv.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						JSONObject p = new JSONObject();
						setParams(p, tv);
						put(p, "text", s);
						put(p, "start", start);
						put(p, "before", before);
						put(p, "count", count);
						instr.action.execute(p);
					}
				});
			}
		}
	}

	static class Event_editorAction extends EventHandler {

		@Override
		void setup(final View view) {
			if (view instanceof TextView) {
				final TextView tv = (TextView) view;
				tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						JSONObject p = new JSONObject();
						setParams(p, tv);
						put(p, "actionId", actionId);
						instr.action.execute(p);
						return returnBoolean();
					}
				});
			}
		}
	}

	static class Event_checkedChange extends EventHandler {

		@Override
		void setup(final View view) {
			if (view instanceof CompoundButton) {
				final CompoundButton cb = (CompoundButton) view;
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						JSONObject p = new JSONObject();
						setParams(p, cb);
						put(p, "isChecked", isChecked);
						instr.action.execute(p);
					}
				});
			}
		}
	}

	static class Event_hierarchyChange extends EventHandler {
		@Override
		void setup(View view) {
			if (view instanceof ViewGroup) {
				final ViewGroup vg = (ViewGroup) view;
				vg.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
					@Override
					public void onChildViewAdded(View parent, View child) {
						// The parameters describe the group vg, not the added or removed child.
						JSONObject p = new JSONObject();
						setParams(p, vg);
						put(p, "change", "added");
						instr.action.execute(p);
					}

					@Override
					public void onChildViewRemoved(View parent, View child) {
						JSONObject p = new JSONObject();
						setParams(p, vg);
						put(p, "change", "removed");
						instr.action.execute(p);
					}
				});
			}
		}
	}

	static class Action_fireEvent extends Action {
		@Override
		void execute(Object... params) {
			// Event name defaults to "ViewEvent"; "webView" names an id resource, not a tag.
			String event = data.optString("event", "ViewEvent");
			String webView = data.optString("webView", null);
			JSONObject p;
			// Every handler above passes one JSONObject; any other argument falls back to an empty
			// object.
			if (params.length >= 1 && params[0] instanceof JSONObject)
				p = (JSONObject) params[0];
			else
				p = new JSONObject();

			if (webView != null) {
				View w = null;
				int id = monitor.context.getResources().getIdentifier(webView, "id", monitor.context.getPackageName());
				if (id > 0) {
					// The view is looked up in the whole activity, not under rootView, and must be
					// an AdvancedWebView or an Error is thrown.
					w = monitor.activity.findViewById(id);
					if (!(w instanceof AdvancedWebView))
						w = null;
				}
				if (w == null)
					throw new Error("WebView not found with id: " + webView);
				monitor.jsActivity.fireEvent(w, event, p.toString());
			} else
				monitor.jsActivity.fireEvent(event, p.toString());
		}
	}

}
