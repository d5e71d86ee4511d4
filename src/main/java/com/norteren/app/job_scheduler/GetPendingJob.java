package com.norteren.app.job_scheduler;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

public class GetPendingJob extends AppObject implements Action
{
    private Action jobId;

    @Override
    public Object execute(Scope scope)
    {
        // Always throws, so any use of this action fails at run time.
        throw new CommonNode.AppError("Not implemented");
    }
}
