package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.util.logging.Level;

/**
 * Class to get working with Vectors.
 */
public class Vector3D implements Cloneable{
	/**coordinates of vector*/ 
	double [] vector = new double [3];
	
	/**
	 * create a new Vector3D and set to zero
	 */
	public Vector3D(){
		setZero();
	}
	/**
	 * create a new Vector3D with given coordinates
	 * @param point [][x-coordinate][y-coordinate][z-coordinate]
	 */
	public Vector3D(double [] point){
		// Copies the first three entries only, so later changes to point do not reach this vector;
		// extra entries are ignored and a shorter array throws ArrayIndexOutOfBoundsException.
		for(int i=0;i<3;i++){
			this.vector[i]=point[i];
		}
	}
	/**
	 * create a new Vector3D with three given coordinates
	 * @param pointx x-coordinate 
	 * @param pointy y-coordinate
	 * @param pointz z-coordinate
	 */
	public Vector3D(double pointx,double pointy,double pointz){
		vector[0]=pointx;vector[1]=pointy;vector[2]=pointz;
	}
	/**
	 * sets coordinates of vector3D to zero.
	 */
	public void setZero(){
		vector[0]=0;vector[1]=0;vector[2]=0;
	}
	/**
	 * sets coordinates of vector3D
	 * @param input
	 */
	public void setPoint(double [] input){
		vector[0]=input[0];vector[1]=input[1];vector[2]=input[2];
	}
	/**
	 * 
	 * @return coordinates as double array(3)
	 */
	public double[] getPoint(){
		// Returns the internal array itself, so writing into it changes this vector.
		return this.vector;
	}

	/**
	 * checks if Vector is in Range of another Vector with a given radius
	 * @param vec
	 * @param radius sets the range in which point will checked
	 * @return true if vector is in Range of another Vector with a given radius
	 */
	public boolean isAt(Vector3D vec,double radius){
		double [] point = vec.getPoint();
		double distance = 0;
		boolean result = true;
		for(int i=0;i<3;i++){
			distance += ((point[i]-vector[i])*(point[i]-vector[i]));
		}
		// Squared distance is compared with squared radius, so no square root is needed; a point
		// exactly on the radius counts as inside, e.g. (0,0,0) to (3,4,0) gives 25 against radius
		// 5 giving 25, so true.
		if(distance>(radius*radius))result=false;
		return result;
	}
	/**
	 * sets Vec1 to the orgin and looks where Vec2 is in respect to becouse of this
	 * @param vec1
	 * @param vec2
	 * @return new Vector with the distance between
	 */
	public static Vector3D distance(Vector3D vec1,Vector3D vec2){
		double [] res = new double[3];
		for(int i=0;i<3;i++){
			// Result points from vec1 to vec2: vec1 (1,1,1) and vec2 (4,5,1) give (3,4,0).
			res[i] = vec2.getPoint()[i]-vec1.getPoint()[i];
		}
		return new Vector3D(res);
	}
	/**
	 * distance to a Vector3D seen from this
	 * @param vec
	 * @return distance as Vector 3D
	 */
	public Vector3D distance(Vector3D vec){
		return distance(this,vec);
	}
	/**
	 * Scales this vector in place to length 1; a zero vector divides by zero and every coordinate
	 * becomes NaN.
	 */
	public void normalize(){
		double len = length();
		mult(1.0/len);
	}
	/**
	 * @return length of vector as double
	 */
	public double length(){
		double length = 0;
		for(int i=0;i<3;i++){
			length += getPoint()[i]*getPoint()[i];
		}
		return Math.sqrt(length);
	}
	/**
	 * multiplicate vector with scalar
	 * @param scal
	 * @return vector multiplicated with scalar
	 */
	public Vector3D mult(double scal){
		// Changes this vector in place and returns it for chaining; mult_new leaves it unchanged.
		for(int i=0;i<3;i++){
			vector[i]=vector[i]*scal;
		}
		return this;
	}
	/**
	 * computes the cross product of two vectors
	 * @param vec
	 * @return cross product as a vector
	 */
	public Vector3D outerProduct(Vector3D vec){
		double [] newVector = vec.getPoint();
		double [] outVector = new double[3];
		int j=0,k=0;
		for(int i=0;i<3;i++){
			// Cycles the other two indices: i=0 uses 1,2; i=1 uses 2,0; i=2 uses 0,1, so (1,0,0) x
			// (0,1,0) gives (0,0,1).
			j= ((i>1)?0:(i+1));
			k= ((i>0)?(i-1):(i+2));
			outVector[i] = vector[j]*newVector[k]-vector[k]*newVector[j];
		}
		return new Vector3D(outVector);
	}
	/**
	 * computes the inner product of two vectors
	 * @param vec
	 * @return inner product as a double
	 */
	public double innerProduct(Vector3D vec){
		double [] newVector = vec.getPoint();
		double prod = 0;
		for(int i=0;i<3;i++){
			prod+=vector[i]*newVector[i];
		}
		return prod;

	}
	/**
	 * computes this angle between two vectors
	 * @param vector2
	 * @return angle this angle between two vectors
	 */
	public double angle(Vector3D vector2){
		Vector3D axisVector = this.outerProduct(vector2);
		// asin only yields 0 to pi/2 radians; a negative dot product then takes the supplement, e.g.
		// (1,0,0) and (-1,1,0) give asin(1/sqrt 2) = pi/4, returned as 3pi/4.
		double angle = Math.asin(axisVector.length()/(this.length()*vector2.length()));
		double dotprod =this.innerProduct(vector2)/(this.length()*vector2.length());
		if(dotprod <0)angle=Math.PI-angle;
		return angle;
	}
	/**
	 * computes this angle between two vectors
	 * @param vec1 
	 * @param vec2
	 * @return angle between two vectors
	 */
	public static double angle(Vector3D vec1, Vector3D vec2 ){
		//length of vector 1 and 2
		double la = Math.sqrt((Math.pow(vec1.getPoint()[0],2))+(Math.pow(vec1.getPoint()[1],2))+(Math.pow(vec1.getPoint()[2],2)));
		// Unlike the instance method, this returns degrees from acos in the range 0 to 180, e.g.
		// (1,0,0) and (0,1,0) give 90.
		double lb = Math.sqrt((Math.pow(vec2.getPoint()[0],2))+(Math.pow(vec2.getPoint()[1],2))+(Math.pow(vec2.getPoint()[2],2)));
		double costheta,sp,theta;		
		//scalar product of the two vectors
		sp = vec1.getPoint()[0]*vec2.getPoint()[0]+ vec1.getPoint()[1] * vec2.getPoint()[1]+ vec1.getPoint()[2] * vec2.getPoint()[2];
		//cos of angle
		costheta = sp/(la*lb); 
		//angle in rad 
		theta = Math.acos(costheta); 
		//angle in degree
		theta = theta*180/Math.PI; 
		return theta;
	}
	/**
	 * 
	 * @param vec1
	 * @param vec2
	 * @param vec3
	 * @param vec4
	 * @return dihedral angle in degree
	 */
	public static double torsion(Vector3D vec1,Vector3D vec2,Vector3D vec3,Vector3D vec4 ){ 
		// Bond vectors a, b, c run from each point to the next; k1 is normal to the plane of a and
		// b, k2 to the plane of b and c.
		Vector3D veca = distance(vec1,vec2);
		Vector3D vecb = distance(vec2,vec3);
		Vector3D vecc = distance(vec3,vec4);
		//normal vektor 1 and 2
		double [] k1=new double [3];
		double [] k2=new double [3];
		//crossproduct between 3
		double [] k3= new double[3];  
		double l1,l2;
		//helper for crossproduct 
		double costheta,theta,sign; 
		//normal vector
		k1[0]=veca.getPoint()[1] * vecb.getPoint()[2] -veca.getPoint()[2] * vecb.getPoint()[1];  
		k1[1]=veca.getPoint()[2] * vecb.getPoint()[0] -veca.getPoint()[0] * vecb.getPoint()[2]; 
		k1[2]=veca.getPoint()[0] * vecb.getPoint()[1] -veca.getPoint()[1] * vecb.getPoint()[0]; 
		//secound normalvector
		k2[0]=vecb.getPoint()[1] * vecc.getPoint()[2] -vecb.getPoint()[2] * vecc.getPoint()[1]; 
		k2[1]=vecb.getPoint()[2] * vecc.getPoint()[0] -vecb.getPoint()[0] * vecc.getPoint()[2]; 
		k2[2]=vecb.getPoint()[0] * vecc.getPoint()[1] -vecb.getPoint()[1] * vecc.getPoint()[0]; 
		//lenght vector 1 and 2        
		l1=Math.sqrt(k1[0]*k1[0]+k1[1]*k1[1]+k1[2]*k1[2]); 
		l2=Math.sqrt(k2[0]*k2[0]+k2[1]*k2[1]+k2[2]*k2[2]); 
		
		// Unit normals make their dot product the cosine; collinear points give a zero length and
		// the result ends as NaN.
		k1[0]/=l1; k1[1]/=l1; k1[2]/=l1; 
		k2[0]/=l2; k2[1]/=l2; k2[2]/=l2; 
		costheta = k1[0]*k2[0]+k1[1]*k2[1]+k1[2]*k2[2]; 
		// Values at or past plus or minus 1 return 0 or 180 directly, before acos is reached.
		if(costheta >= 1.0){theta=0.0; 
		}else if(costheta <= -1.0){theta=180.0; 
		}else { 
			k3[0]= k1[1]*k2[2]-k1[2]*k2[1]; 
			k3[1]= k1[2]*k2[0]-k1[0]*k2[2]; 
			k3[2]= k1[0]*k2[1]-k1[1]*k2[0]; 
			// The sign depends on whether k1 x k2 points along b, so the result lies between -180
			// and 180 degrees.
			sign = (k3[0]*vecb.getPoint()[0]+k3[1]*vecb.getPoint()[1] + k3[2]*vecb.getPoint()[2] > 0.0) ? 1.0 : -1.0; 
			theta= (180/Math.PI) *sign*Math.acos(costheta);
		} 
		return theta;
	}
	/**
	 * adds vector to this vector
	 * @param vecin
	 * @return this vector, sum of the two vectors
	 */
	public Vector3D add(Vector3D vecin){
		// Changes this vector in place and returns it; add_new leaves it unchanged.
		for(int i=0;i<3;i++){
			vector[i]=vector[i]+vecin.getPoint()[i];
		}
		return this;
	}
	/**
	 * subtracts vector from this vector
	 * @param vecin
	 * @return this vector, difference of the two vectors
	 */
	public Vector3D sub(Vector3D vecin){
		// Changes this vector in place and returns it; sub_new leaves it unchanged.
		for(int i=0;i<3;i++){
			vector[i]=vector[i]-vecin.getPoint()[i];
		}
		return this;
	}
	/**
	 * adds vector to this vector
	 * @param vecin
	 * @return new vector3D , sum of the two vectors
	 */
	public Vector3D add_new(Vector3D vecin){
		double [] res = new double[3];
		for(int i=0;i<3;i++){
			res[i]=vector[i]+vecin.getPoint()[i];
		}
		return new Vector3D(res);
	}
	/**
	 * subtracts vector from this vector
	 * @param vecin
	 * @return new vector3D, difference of the two vectors
	 */
	public Vector3D sub_new(Vector3D vecin){
		double [] res = new double[3];
		for(int i=0;i<3;i++){
			res[i]=vector[i]-vecin.getPoint()[i];
		}
		return new Vector3D(res);
	}

	/**
	 * multiplicate vector with scalar
	 * @param scal
	 * @return new vector multiplicated with scalar
	 */
	public Vector3D mult_new(double scal){
		double [] res = new double[3];
		for(int i=0;i<3;i++){
			res[i]=vector[i]*scal;
		}
		return new Vector3D(res);
	}
	/**
	 * prints coordinates of this vector
	 */
	public void out(){
		System.out.println(vector[0]+"  "+vector[1]+"  "+vector[2]);
	}
	
	/**
	 * Clones a vector.
	 * @return Cloned point
	 */
	@Override
	public Vector3D clone() {
		Vector3D clonedVec=null;
		try {
			clonedVec = (Vector3D) super.clone(); 
			// super.clone shares the array reference, so the array is cloned to give the copy its
			// own coordinates.
			clonedVec.vector= vector.clone();
		} catch (CloneNotSupportedException ce) {		
			CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
			// Vector3D implements Cloneable, so this is reached only if super.clone still refuses.
			throw new InternalError();	
		}
		return clonedVec;
	}	
	
}
