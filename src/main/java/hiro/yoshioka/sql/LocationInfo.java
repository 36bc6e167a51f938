/*
 * Mutable holder for a progress location: either a task name with its total work, or a sub-task
 * name alone.
 */
package hiro.yoshioka.sql;

public class LocationInfo {
	
	// ロケーション情報
	String taskName;
	String subTaskName;
	int totalWork;//トータルのワーク量
	

	
	/**
	 * subTaskName stays null here.
	 */
	public LocationInfo(String taskName, int totalWork){
		this.taskName = taskName;
		this.totalWork = totalWork;
	}
	
	
	/**
	 * taskName stays null and totalWork stays 0; only the sub-task name is set.
	 */
	public LocationInfo(String subTaskName){
		this.subTaskName = subTaskName;
	}


	public String getSubTaskName() {
		return subTaskName;
	}


	public void setSubTaskName(String subTaskName) {
		this.subTaskName = subTaskName;
	}


	public String getTaskName() {
		return taskName;
	}


	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}


	public int getTotalWork() {
		return totalWork;
	}


	public void setTotalWork(int totalWork) {
		this.totalWork = totalWork;
	}
	
	
	
}
