/*
 * Holds one work's status in Gson form: @SerializedName binds snake_case keys such as work_id,
 * is_extsis and work_thumb to the fields, and the nested WorkMissInfo carries the miss and picture
 * counts plus a list of picture ids. Every accessor except getWorkThumb returns or stores its
 * field unchanged.
 */
package io.galvafen.telnetia.dto;

import com.google.gson.annotations.SerializedName;

import io.galvafen.library.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 作品信息
 */
public class WorkInfo implements Serializable {

	private String error;
	private String status;

	@SerializedName(value = "is_extsis")
	private boolean isExtsis;

	@SerializedName(value = "work_id")
	private String workId;

	/**
	 * workDataState, workMissInfo and workState are public, so callers can set them without the
	 * setters.
	 */
	@SerializedName(value = "work_data_state")
	public String workDataState;

	@SerializedName(value = "work_miss_info")
	public WorkMissInfo workMissInfo;

	@SerializedName(value = "work_state")
	public String workState;

	@SerializedName(value = "work_name")
	private String workName;

	@SerializedName(value = "work_thumb")
	private String workThumb;

	public String getWorkName() {
		return workName;
	}

	public void setWorkName(String workName) {
		this.workName = workName;
	}

	/**
	 * When the stored URL is non-empty, appends an image-processing query that asks for a 200 by
	 * 200 fill resize; null or empty is returned as is. The suffix is added on every call, so
	 * passing the result back to setWorkThumb would add it twice.
	 */
	public String getWorkThumb() {
		if (StringUtils.isNotEmpty(workThumb)){
			return workThumb + "?x-oss-process=image/resize,m_fill,h_200,w_200";
		}
		return workThumb;
	}

	public void setWorkThumb(String workThumb) {
		this.workThumb = workThumb;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public boolean isExtsis() {
		return isExtsis;
	}

	public void setIsExtsis(boolean isExtsis) {
		this.isExtsis = isExtsis;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getWorkDataState() {
		return workDataState;
	}

	public void setWorkDataState(String workDataState) {
		this.workDataState = workDataState;
	}

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public WorkMissInfo getWorkMissInfo() {
		return workMissInfo;
	}

	public void setWorkMissInfo(WorkMissInfo workMissInfo) {
		this.workMissInfo = workMissInfo;
	}

	public String getWorkState() {
		return workState;
	}

	public void setWorkState(String workState) {
		this.workState = workState;
	}

	@Override
	public String toString() {
		return "WorkInfo{" +
				"error='" + error + '\'' +
				", status='" + status + '\'' +
				", isExtsis=" + isExtsis +
				", workId='" + workId + '\'' +
				", workDataState='" + workDataState + '\'' +
				", workMissInfo=" + workMissInfo +
				", workState='" + workState + '\'' +
				", workName='" + workName + '\'' +
				", workThumb='" + workThumb + '\'' +
				'}';
	}

	/**
	 * A non-static inner class, so each instance is tied to an enclosing WorkInfo; both counts
	 * arrive as strings, not numbers.
	 */
	public class WorkMissInfo implements Serializable {
		@SerializedName(value = "miss_count")
		private String missCount;

		@SerializedName(value = "pic_count")
		private String picCount;

		/**
		 * Stays null when the picid_miss key is absent from the JSON.
		 */
		@SerializedName(value = "picid_miss")
		private List<String> picidMiss;

		public String getPicCount() {
			return picCount;
		}

		public void setPicCount(String picCount) {
			this.picCount = picCount;
		}

		public List<String> getPicidMiss() {
			return picidMiss;
		}

		public void setPicidMiss(List<String> picidMiss) {
			this.picidMiss = picidMiss;
		}

		public String getMissCount() {
			return missCount;
		}

		public void setMissCount(String missCount) {
			this.missCount = missCount;
		}

		@Override
		public String toString() {
			return "WorkMissInfo{" +
					"missCount='" + missCount + '\'' +
					", picCount='" + picCount + '\'' +
					", picidMiss=" + picidMiss +
					'\'' +
					'}';
		}
	}
}
