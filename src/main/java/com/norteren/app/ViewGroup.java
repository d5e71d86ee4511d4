/*
 * Container node whose setupView adds nothing to View's own. afterChildrenSetup is an empty hook
 * that tryToSetupView calls once the child views are bound. Remote setup first runs the group's
 * own setupRemoteView and then passes the same remote, scope and state to every RemoteRevivable
 * item in the views list.
 */
package com.norteren.app;

import android.widget.RemoteViews;

import com.norteren.ab.easy.RemoteRevivable;
import com.norteren.ab.easy.Scope;
import com.norteren.ab.easy.State;

public class ViewGroup extends View {

  private ViewList views;

  @Override
  public void setupView(final android.view.View view, Scope scope){
    super.setupView(view, scope);
  }

  public void afterChildrenSetup(android.view.ViewGroup androidView, Scope scope) {

  }

  public void setupRemoteView(final RemoteViews remote, final Scope scope, 
			      State state){
    super.setupRemoteView(remote, scope, state);
    if (views != null)
      views.visitItems(new List.ListItemVisitor(){
	  public boolean visit(Object item,
			       int index, 
			       List thisList){
	    if (item instanceof RemoteRevivable)
	      ((RemoteRevivable) item).setupRemoteView(remote, scope, state);
	    return false;
	  }
	});
  }

}
