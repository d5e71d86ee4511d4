/*
 * Keeps JSON attributes that have no matching Java field when their value is a JSON object that
 * fromJSON turns into a CommonNode. Such a node gets this object as its parent and is stored by
 * name. These nodes then take part in setup and visiting after the reflected fields.
 */
package com.norteren.app;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class AttrFieldsObject extends AppObject
{
  private final Map<String, CommonNode> attrValues =
          new HashMap<String, CommonNode>();

  @Override
  protected void fieldNotFound(JSONObject data, String name)
  {
    // Non-object values, and objects that don't convert to a CommonNode, are ignored. A repeated
    // name overwrites the earlier node.
    Object value = data.opt(name);
    if (value instanceof JSONObject)
    {
      value = fromJSON((JSONObject) value);
      if (value instanceof CommonNode)
      {
        ((CommonNode) value).setParent(this);
        attrValues.put(name, (CommonNode) value);
      }
    }
  }

  @Override
  public void setupChildren()
  {
    super.setupChildren();
    Iterator<String> iter = attrValues.keySet().iterator();
    while (iter.hasNext())
    {
      String name = iter.next();
      if (skipChildSetup(name))
        continue;
      CommonNode node = attrValues.get(name);
      node.setup(easy);
    }
  }
  
  /**
   * @see CommonNode#visit(Visitor) 
   */
  @Override
  public void visit(Visitor visitor)
  {
    super.visit(visitor);
    for (CommonNode node : attrValues.values())
    {
        node.visit(visitor);
    }
  }
}
