/*
 * Implements every DisplayListener callback with an empty body, so a subclass overrides only the
 * events it cares about. Any event it does not override is dropped without effect.
 */
package com.misatix.displayinfo.business;

import com.misatix.displayinfo.business.display.DisplayBusinessManager;
import com.misatix.displayinfo.model.ProjectInfoEntity;

import java.util.List;

public class SimpleDisplayListener implements DisplayListener {
    @Override
    public void onGateHeartbeat() {
    }

    @Override
    public void onImmediateClock(String name, String workTypeName, String teamName, String faceImage, boolean isEntrance, String clockTime) {
    }

    @Override
    public void setupProjectInfo(ProjectInfoEntity projectInfoEntity) {
    }

    @Override
    public void onGateCountChanged(int count) {
    }

    @Override
    public void onProjectChanged() {
    }

    @Override
    public void onNetworkStatusChanged(int status) {
    }

    /**
     * Receives the total and in-area counts along with per-team and per-work-type breakdowns; left
     * empty here like the other callbacks.
     */
    @Override
    public void onCurrentTeamAndWorkTypeChanged(int total, int inArea, List<DisplayBusinessManager.InTotalEntity> teamList, List<DisplayBusinessManager.InTotalEntity> workTypeList) {
    }
}
