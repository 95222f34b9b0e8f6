/*
 * Shows a list of PDF attachments as underlined file names and opens the tapped one in an outside
 * viewer app. onCreateViewHolder inflates each row into a PDFViewHolder, and onBindViewHolder
 * writes the matching item's file_name into it. The holder's click listener builds a view intent
 * from that item's media_url. PDFViewHolder is an inner class, so it reads the adapter's current
 * listPdfs and context when a click happens.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Paint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import py.com.linco.abitapp.R
import py.com.linco.abitapp.model.PostMediaModel

class PdfAdapter(var context: Context, var listPdfs: List<PostMediaModel>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    //initialize view holder
    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_pdf_cell_item, parent, false)
        return PDFViewHolder(v)
    }

    override fun getItemCount(): Int = listPdfs.size


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderMain: PDFViewHolder = holder as PDFViewHolder
        holderMain.txtPDfCell.setText(listPdfs[position].file_name.toString())
    }


    inner class PDFViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtPDfCell: TextView = itemView.findViewById(R.id.txtInfoPdf)
        var txtLable: TextView = itemView.findViewById(R.id.txtLable)

        init {
            // OR-ing adds the underline while keeping the paint flags the TextView already has, so
            // the name looks like a link.
            txtPDfCell.paintFlags = txtPDfCell.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            txtPDfCell.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW)
                // adapterPosition is read at click time, not bind time, so a recycled holder opens
                // the item it currently shows. The PDF MIME type limits the matching apps to ones
                // that declare PDF support.
                intent.setDataAndType(Uri.parse("https://admin.media-host.example/uploads/Information_media/" + listPdfs.get(adapterPosition).media_url), "application/pdf")
                val packageManager: PackageManager = context.getPackageManager()
                // Checking for a resolving activity first keeps startActivity from throwing
                // ActivityNotFoundException when no PDF viewer is installed. In that case the tap
                // does nothing.
                val list: List<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
                if (list.size > 0) {
                    context.startActivity(intent)
                }
            }
        }
    }
}
