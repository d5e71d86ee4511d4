/*
 * Application root node that sets up itself and then each of its features directly, in list order,
 * since setupChildren does nothing. Named features are indexed for findFeature. A feature that
 * always needs setup is set up; a Script is set up and then run in the global scope; a Receiver
 * gets appSetup; any other feature is left alone here. findAllFeatures scans the list for features
 * of a given type and name.
 */
package com.norteren.app;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Named;
import com.norteren.ab.easy.Scope;
import com.norteren.app.app.Feature;
import com.norteren.app.app.Features;

import java.util.ArrayList;
import java.util.HashMap;

public class App extends AppBase {
    private CommonNode adMob;
    private Features features;
    private CommonNode firebase;
    private ThemeSource theme;

    private HashMap<String, CommonNode> nameToFeature
            = new HashMap<String, CommonNode>();


    public void setup(Easy easy) {
        super.setup(easy);
        final Scope scope = easy.getGlobal();

        // The AdMob node is set up before any feature.
        if (adMob!=null) adMob.setup(easy);

        // Requires features to be set.
        features.visitItems(new List.ListItemVisitor() {
            public boolean visit(Object item, int index, List list) {
                final CommonNode obj = (CommonNode) item;
                if (obj instanceof Named)
                    nameToFeature.put(((Named)obj).getName(), obj);

                if (obj.alwaysSetup()) {
                    obj.setup(easy);
                }
                else if (obj instanceof Script) {
                    obj.setup(easy);
                    easy.execute((Script)obj, scope);
                }
                else if (obj instanceof Receiver) {
                    ((Receiver)obj).appSetup(easy);
                }

                return false;
            }
        });
    }

    public void setupChildren() {}

    public <T>  T findFeature(String name, Class<? extends T> type) {
        Object obj = nameToFeature.get(name);
        if (obj==null || type!=null && !type.isAssignableFrom(obj.getClass()))
            return null;
        return (T)obj;
    }

    public Feature[] findAllFeatures(String name, Class<? extends Feature> type)
    {
        int n = features.size();
        ArrayList<Feature> list = new ArrayList<Feature>();

        for (int i=0; i<n; i++) {
            Object obj = features.get(i);
            if (type.isAssignableFrom(obj.getClass())) {
                Feature feature = (Feature)obj;
                // A null name matches nothing, which gives an empty array.
                if (name != null && name.equals(feature.getName()))
                    list.add(feature);
            }
        }

        Feature[] result = new Feature[list.size()];
        list.toArray(result);
        return result;
    }

    public CommonNode findFeature(String name) {
        return nameToFeature.get(name);
    }

    public Object getAdMob() {
        return adMob;
    }
}
