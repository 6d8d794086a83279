/*
 * Holds a project's details and its list of rights departments, and keeps one copy in a file named
 * "projectInfo" in the app's disk cache directory through SerializableUtil. setCacheEntity writes
 * the given object there and getCacheEntity reads it back. Both resolve the file through
 * getCacheFile, so they always use the same path. The nested RightsDepartmentsBean is Serializable
 * so that the department list can be written along with the entity.
 */
package com.misatix.displayinfo.model;

import com.misatix.displayinfo.common.App;
import com.misatix.displayinfo.util.FileUtils;
import com.misatix.displayinfo.util.SerializableUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 项目信息实体类
 */
public class ProjectInfoEntity implements Serializable {

    private String name;
    private String company;
    private String project_manager;
    private String safety_manager;
    private String finish_day;
    private ArrayList<RightsDepartmentsBean> rights_departments;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getProject_manager() {
        return project_manager;
    }

    public void setProject_manager(String project_manager) {
        this.project_manager = project_manager;
    }

    public String getSafety_manager() {
        return safety_manager;
    }

    public void setSafety_manager(String safety_manager) {
        this.safety_manager = safety_manager;
    }

    public String getFinish_day() {
        return finish_day;
    }

    public void setFinish_day(String finish_day) {
        this.finish_day = finish_day;
    }

    public ArrayList<RightsDepartmentsBean> getRights_departments() {
        return rights_departments;
    }

    public void setRights_departments(ArrayList<RightsDepartmentsBean> rights_departments) {
        this.rights_departments = rights_departments;
    }

    public static ProjectInfoEntity getCacheEntity() {
        Object o = SerializableUtil.deserializeObjectFromDisk(getCacheFile());
        // instanceof is false for null as well, so a null result and an object of any other type
        // both come back as null; callers must handle that.
        if (o instanceof ProjectInfoEntity)
            return (ProjectInfoEntity) o;
        return null;
    }

    public static void setCacheEntity(ProjectInfoEntity t) {
        SerializableUtil.serializeObjectToDisk(getCacheFile(), t);
    }

    private static File getCacheFile() {
        // App.getInstance() supplies the context for the cache directory; reader and writer share
        // this one fixed file name, so each write replaces the previous cached project.
        return new File(FileUtils.getDiskCacheDirFile(App.getInstance()), "projectInfo");
    }

    /**
     * One department entry of a project: its id, department name, phone and the id of the owning
     * project, as in the sample below.
     */
    public static class RightsDepartmentsBean implements Serializable{
        /**
         * id : 50
         * department : 施工部门
         * project : 3
         */

        private int id;
        private String department;
        private String phone;
        private int project;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getProject() {
            return project;
        }

        public void setProject(int project) {
            this.project = project;
        }
    }
}
